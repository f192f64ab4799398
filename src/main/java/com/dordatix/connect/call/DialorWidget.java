/*
 * Shows a draggable overlay window above other apps for a call-related banner, fills it with a
 * video, image or GIF from the banner, and removes it again on dismiss. showWidget builds the
 * window parameters, restores the last saved position, inflates the layout and attaches it through
 * the WindowManager. dismiss stops playback, saves the position, tracks a move and detaches the
 * view. Touch handling shifts the window and click handling closes it. The video path hands
 * control to the prepared, mute, completion and replay listeners, which read and write this
 * object's mute flag, video view and media type through the static accessors. Static fields keep
 * the visibility flag, banner and call type shared across instances.
 */
package com.dordatix.connect.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import app.connect.core.config.ConnectManager;
import app.connect.core.config.SharedPrefs;
import app.connect.core.model.BannerDto;
import app.connect.core.model.BannerParser;
import lib.connect.base.model.UserSubscription;
import app.image.ImageLoader;
import app.image.Logger;
import lib.connect.base.util.ScaleType;
import lib.connect.base.util.TrackingValue;

import com.dordatix.connect_feature.R;

import java.util.HashMap;
import java.util.Map;

public class DialorWidget extends Activity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Single shared instance handed out by getInstance.
     */
    public static DialorWidget instance;
    public View mOverlayView;
    public WindowManager mWindowManager;

    /**
     * Current mute state of the video: set true when the video is prepared, flipped by the sound
     * button and reset to false on dismiss.
     */
    public boolean isMute = false;
    /**
     * Set once a drag actually moves the window, so dismiss can track a position change; cleared
     * on dismiss.
     */
    public boolean isMoved = false;

    /**
     * Static, so the shown state is shared by every instance; showWidget checks it to dismiss an
     * overlay that is still attached.
     */
    public static boolean isShowing;
    public WindowManager.LayoutParams layoutParams;
    public Context context;

    /**
     * Raw screen coordinates of the last touch event and of the initial press, used by onTouch to
     * measure the drag.
     */
    public int lastRawX;
    public int lastRawY;
    public int downRawX;
    public int downRawY;

    public VideoView mVideoView;

    public SharedPrefs prefs;

    /**
     * Static, so these hold the banner and call type of the most recent showWidget call for every
     * instance and for the listeners.
     */
    public static BannerDto callInfo;
    public static CallDetectionReceiver.CallType callType;

    /**
     * Tracking label of the media shown (video, image or GIF); not assigned when the banner has
     * none of these URLs.
     */
    public String mediaType;

    /**
     * These static wrappers let the listener classes read and update this widget's state and send
     * tracking events.
     */
    public static boolean getMuted(DialorWidget widget) {
        return widget.isMute;
    }

    public static boolean setMuted(DialorWidget widget, boolean muted) {
        widget.isMute = muted;
        return muted;
    }

    public static String getMediaType(DialorWidget widget) {
        return widget.mediaType;
    }

    public static VideoView getVideoView(DialorWidget widget) {
        return widget.mVideoView;
    }

    public static View getOverlayView(DialorWidget widget) {
        return widget.mOverlayView;
    }

    public static CallDetectionReceiver.CallType getCallType() {
        return callType;
    }

    public static String getWidgetType(DialorWidget widget, CallDetectionReceiver.CallType callType) {
        return widget.widgetTypeFor(callType);
    }

    public static void trackWidgetEvent(DialorWidget widget, int event, BannerDto callInfo, String mediaType, String source, String actionType) {
        widget.trackEvent(event, callInfo, mediaType, source, actionType);
    }

    /**
     * Creates the instance lazily, repeating the null check inside the lock so that two threads
     * can't both create one.
     */
    public static DialorWidget getInstance() {
        if (instance == null) {
            synchronized (DialorWidget.class) {
                if (instance == null) {
                    instance = new DialorWidget();
                }
            }
        }
        return instance;
    }

    public interface ClickCallback {
        public void onTransparentClick();
        public void onImageClick();
        public void onGifClick();
    }

    /**
     * Builds and attaches the overlay for the given banner; callback receives clicks on the video,
     * image or GIF. Any overlay still showing is dismissed first, so only the newest one stays
     * attached.
     */
    public void showWidget(final Context context, final BannerDto callInfo, final ClickCallback callback, CallDetectionReceiver.CallType callType) {
        LinearLayout mDecor;
        this.context = context;
        this.callInfo = callInfo;
        this.callType = callType;
        prefs = SharedPrefs.getInstance(context);
        if (isShowing) {
            dismiss();
            isShowing = false;
        }
        isShowing = true;
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int LAYOUT_FLAG;
            // From Android O, apps must use TYPE_APPLICATION_OVERLAY for such windows; older
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Not focusable keeps key input with the app underneath, not touch modal lets touches
            // outside the overlay pass through, and show-when-locked lets it appear over the lock
            // screen.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is the full display width, while height wraps the content.
            layoutParams.width = getScreenWidth(context);
            layoutParams.format = PixelFormat.TRANSLUCENT;


            // Position saved by dismiss as "x,y"; for example "120,340" places the window at x
            // 120, y 340. A missing value, a non-number or a single field centers the window
            // instead.
            String animationPositionValues = prefs.getWidgetPosition();

            if(animationPositionValues==null)
                layoutParams.gravity = Gravity.CENTER;
            else{
                try{
                    String []values = animationPositionValues.split(",");

                    layoutParams.x= Integer.valueOf(values[0]);

                    layoutParams.y= Integer.valueOf(values[1]);

                }catch (Exception e){
                    layoutParams.gravity = Gravity.CENTER;
                }
            }

            mDecor = new LinearLayout(context);
            mDecor.setOrientation(LinearLayout.VERTICAL);
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mOverlayView = layoutInflater.inflate(R.layout.new_dailor_widget_layout, null);

            Log.d("inflatedView","inflatedView");

        final RelativeLayout transparentLayout = mOverlayView.findViewById(R.id.transparent_layout);
        ImageView cancelButton = mOverlayView.findViewById(R.id.cancel_button);
        ImageView cancelButtonImageView = mOverlayView.findViewById(R.id.cancel_button_imageview);
        ImageView imageView = mOverlayView.findViewById(R.id.image_view);

        final RelativeLayout videoContainer = mOverlayView.findViewById(R.id.video_layout);
        // The touch listener drags the whole overlay; clicks on the transparent area and on either
        // cancel button go to onClick.
        mOverlayView.setOnTouchListener(this);
        transparentLayout.setOnClickListener(this);

        if (null != cancelButton) {
            cancelButton.setOnClickListener(this);
        }
        if(null != cancelButtonImageView) {
            cancelButtonImageView.setOnClickListener(this);
        }

        // Media is chosen in order: a video URL wins over an image URL, which wins over a GIF URL.
        // With none of them, the containers keep their layout visibility and mediaType is not
        // assigned.
        if (callInfo != null) {
            if (null != callInfo.getVideoUrl()) {
                imageView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                mediaType = TrackingValue.VIDEO.value();

                //register player to video view
                mVideoView = mOverlayView.findViewById(R.id.video_view);
                final ImageView playPause = mOverlayView.findViewById(R.id.play_pause_btn);
                final ImageView mute = mOverlayView.findViewById(R.id.sound_btn);
                String vPath = callInfo.getVideoUrl();
                Logger.log("DialorWidget", "path of Video URI = " + vPath);
                mVideoView.setVideoURI(Uri.parse(vPath));
                mVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            callback.onTransparentClick();
                    }
                });

                // Playback starts only once the video is prepared; the prepared listener mutes it,
                // wires the sound button and sets up the replay path.
                mVideoView.setOnPreparedListener(new PreparedListener(this, mute, callInfo));
                // Errors are only logged with their code.
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Logger.log("DialorWidget", "MediaPlayer Error = " + what);


                        return false;
                    }
                });
            } else if (callInfo.getImageUrl() != null) {

                mediaType = TrackingValue.IMAGE.value();
                videoContainer.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            callback.onImageClick();
                    }
                });

                // Prefixing an empty string turns the URL into a String whatever its type.
                ImageLoader.loadImage(imageView, "" + callInfo.getImageUrl(), android.R.drawable.screen_background_dark_transparent, R.drawable.ic_overlay_permission_bg, ScaleType.STANDARD, true);
            }
            else if (callInfo.getGifUrl() != null) {
                videoContainer.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                mediaType = TrackingValue.GIF.value();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onGifClick();
                    }
                });
                // GIFs go through Glide directly, bound to the context given to showWidget.
                Glide.with(this.context).load(callInfo.getGifUrl()).into(imageView);


            }
        }
        Log.d("mWindowManager","mWindowManager");

        // Attaching the view makes the overlay visible; every listener above is in place before
        // this call.
        mWindowManager.addView(mOverlayView, layoutParams);

    }

    /**
     * Does nothing unless an overlay is showing. It stops the video, resets the play icon, stores
     * the position and tracks a move. The finally block detaches the view and clears state even
     * when one of these steps throws.
     */
    public void dismiss() {
        if (isShowing) {
            try {
                if (null != mVideoView) {
                    mVideoView.pause();
                    mVideoView.stopPlayback();
                }



                // The play/pause button is reset to its play icon.
                ImageView playPause = mOverlayView.findViewById(R.id.play_pause_btn);
                playPause.setImageResource(android.R.drawable.ic_media_play);

                // Saved in the "x,y" form that showWidget parses on the next show.
                String animationPositionValues = "" + layoutParams.x + "," + layoutParams.y;

                SharedPrefs.getInstance(context).saveWidgetPosition(animationPositionValues);

                // Reports a shifted position only if a drag moved the window during this showing.
                if (isMoved)
                    trackEvent(23, callInfo, mediaType, widgetTypeFor(callType), TrackingValue.SHIFTED_WIDGET_POSITION.value());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mWindowManager.removeViewImmediate(mOverlayView);
                // Nulling the video view makes the replay handler ignore clicks after dismiss.
                mVideoView = null;
                isShowing = false;
                isMute = false;
                isMoved = false;
            }
        }
    }

    /**
     * Reads the default display size in pixels and returns its width.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * The cancel buttons reset the call receiver, close the overlay and then track the close;
     * callInfo and mediaType survive dismiss, so the event still carries them. A click on the
     * transparent area only closes the overlay, with no tracking.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_button || id == R.id.cancel_button_imageview) {
            CallDetectionReceiver.reset();
            dismiss();
            trackEvent(23, callInfo, mediaType, widgetTypeFor(callType), TrackingValue.CLOSED.value());
        } else if (id == R.id.transparent_layout) {
            dismiss();
        }
    }

    /**
     * Drags the window with the finger. The 5-pixel threshold checks the total offset from the
     * press as it stood before this event. For example, with a press at x 100, moves to 103 and
     * then 108 check totals 0 and 3 and leave the window still; a move to 110 checks 8 and shifts
     * the window by 2. Returning false leaves the touch to the click listeners too.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int totalDeltaX = lastRawX - downRawX;
        int totalDeltaY = lastRawY - downRawY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

                downRawX = lastRawX;
                downRawY = lastRawY;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) event.getRawX() - lastRawX;
                int deltaY = (int) event.getRawY() - lastRawY;
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                if (Math.abs(totalDeltaX) >= 5 || Math.abs(totalDeltaY) >= 5) {
                    // Only single-finger moves shift the window.
                    if (event.getPointerCount() == 1) {
                        layoutParams.x += deltaX;
                        layoutParams.y += deltaY;
                        mWindowManager.updateViewLayout(mOverlayView, layoutParams);
                        isMoved = true;
                    }
                }
                break;
        }
        return false;
    }


    /**
     * Sends a tracking event with the banner's content fields. The stored subscription is parsed
     * on the calling thread, and the map is built and sent on a new thread. Without a banner,
     * media type or source nothing is sent, so an unmapped call type, whose widget type is null,
     * tracks nothing.
     */
    public final void trackEvent(final int event, final BannerDto callInfo, final String mediaType, final String source, final String actionType) {

        String jsonSubs = prefs.getString("user_subscription_dto", null);
        Gson gson = new Gson();
        final UserSubscription subscription = gson.fromJson(jsonSubs, UserSubscription.class);
        if (callInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callInfo == null || mediaType == null || source == null)
                    return;
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("Notification_type", TrackingValue.CONNECT.value());
                attributes.put("Notification_content_type", callInfo.getContentType() + " " + mediaType);
                attributes.put("Content_id", callInfo.getContentId());
                attributes.put("source", source);
                attributes.put("Content_name", callInfo.getContentName());
                attributes.put("action_type", actionType);
                // User type comes from the stored subscription JSON, labelled existing or new.
                attributes.put("user_type", BannerParser.isExistingUser(subscription) ? TrackingValue.EXISTING.value() : TrackingValue.NEW.value());

                ConnectManager.trackEvent(context, event, attributes);
            }
        }).start();
    }

    /**
     * Maps outgoing calls and the end of an outgoing call to their widget labels; null or any
     * other call type gives null.
     */
    public final String widgetTypeFor(CallDetectionReceiver.CallType callType) {
        if (callType == null)
            return null;
        else if (callType == CallDetectionReceiver.CallType.OUTGOING)
            return TrackingValue.OUTGOING_CALL_WIDGET.value();
        else if (callType == CallDetectionReceiver.CallType.END_OF_OUTGOING)
            return TrackingValue.END_OF_CALL_NOTIFICATION.value();
        return null;
    }

}
