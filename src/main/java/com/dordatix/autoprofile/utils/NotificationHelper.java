/*
 * Builds, shows and cancels high-priority notifications for detected device states (roaming, low
 * battery, silent, meeting). handleAutoProfileDetection maps a state to a fixed notification id,
 * title, message and default banner, may replace the banner with a stored tune's "primary_image",
 * then goes through createAutoProfileNotification to show and records the notification status in
 * the tune repository. When the status is not ON, the same state-to-id mapping is used to cancel
 * instead. show does its work on the main looper: it builds a tap intent to the main activity and
 * a Cancel broadcast, both keyed by notification id, creates the channel on Android O and later,
 * and posts the notification.
 */
package com.dordatix.autoprofile.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.internal.LinkedTreeMap;

import com.dordatix.autoprofile.PluginUtils;
import com.dordatix.autoprofile.R;
import com.dordatix.autoprofile.autodetectprofilerepository.managers.AutoProfileTuneRepository;
import com.dordatix.autoprofile.autoprofiledetection.AutoDetectConstants;
import com.dordatix.autoprofile.exception.InsufficientDataException;
import com.dordatix.autoprofile.pojo.NotificationBean;
import com.dordatix.autoprofile.receiver.NotificationCancelReceiver;

/**
 * Responsible for initiating and cancel a profile notification
 */
public class NotificationHelper {

    /**
     * Cancels by the same id that show passed to notify, so it only removes a notification posted
     * under that exact id.
     */
    public static void cancel(Context context, int notificationId) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notificationId);
    }

    /**
     * Delegates to show, which posts to the main looper, so the notification appears after this
     * call returns and any exception thrown while building it does not reach the caller.
     */
    public static void createAutoProfileNotification(Context context, NotificationBean notificationBean) {

        show(context, notificationBean);
    }

    /**
     * Returns true only when status is ON, the state maps to a non-empty tune id, and building the
     * bean and posting its work raise neither InsufficientDataException nor NullPointerException.
     * Every other path returns false. For example, LOW_BATTERY with ON uses id 786677 and the
     * low-battery tune, and LOW_BATTERY with OFF cancels 786677.
     */
    public static Boolean handleAutoProfileDetection(Context context, AppConstants.AutoProfileState state, AppConstants.AutoProfileStatus status) {

        NotificationBean.Builder builder = new NotificationBean.Builder();
        builder.setState(state);
        builder.setStatus(status);
        // Every auto profile notification shares this channel id and name, and show creates the
        // channel from them.
        builder.setChannelId("10039");
        builder.setChannelName("Auto Profile");
        // Stays null for states without a case, so the isEmpty check below skips showing anything
        // for them.
        String tune_id = null;
        if (status == AppConstants.AutoProfileStatus.ON) {
            switch (state) {
                case ROAMING:
                    tune_id = AutoDetectConstants.PROFILE_TUNES.ROAMING.value();
                    // These ids are repeated in the OFF branch and must stay identical there, or
                    // the cancel path will target the wrong notification.
                    builder.setNotificationId(786678);
                    builder.setTitle("You are on roaming.");
                    builder.setMessage("Enable roaming profile tune!");
                    builder.setBannerImage("https://vsfind.aps.contentstore.vallevel.com/streaming/v3/image?target=content_url%2F58.jpg&item_type=content&width=100&store_id=168");
                    break;
                case LOW_BATTERY:
                    tune_id = AutoDetectConstants.PROFILE_TUNES.LOWBATTERY.value();
                    builder.setNotificationId(786677);
                    builder.setTitle("Low Battery Detected");
                    builder.setMessage("Enable low battery profile tune?");
                    builder.setBannerImage("https://vsfind.aps.contentstore.vallevel.com/streaming/v3/image?target=content_url%2F50.jpg&item_type=content&width=100&store_id=168");
                    break;
                case SILENT:
                    tune_id = AutoDetectConstants.PROFILE_TUNES.SILENT.value();
                    builder.setNotificationId(786676);
                    builder.setTitle("Silent Profile Detected");
                    builder.setMessage("Enable silent profile tune?");
                    builder.setBannerImage("https://vsfind.aps.contentstore.vallevel.com/streaming/v3/image?target=content_url%2F12995438.jpg&item_type=content&width=100&store_id=168");
                    break;
                case MEETING:
                    tune_id = AutoDetectConstants.PROFILE_TUNES.MEETING.value();
                    builder.setNotificationId(786679);
                    builder.setTitle("In Meeting Profile detected");
                    builder.setMessage("Let your caller know you are in a meeting");
                    builder.setBannerImage("https://vsfind.aps.contentstore.vallevel.com/streaming/v3/image?target=content_url%2F55.jpg&item_type=content&width=100&store_id=168");
                    break;
                default:
                    break;
            }
            // isEmpty treats both null (an unmapped state) and an empty tune value as nothing to
            // show.
            if (!TextUtils.isEmpty(tune_id)) {
                AutoProfileTuneRepository mRepository = new AutoProfileTuneRepository(context);
                // The repository result is typed as Object, and the default banner is replaced
                // only when it is a Gson LinkedTreeMap that holds a "primary_image" key.
                Object object = mRepository.getRBTObject(tune_id);
                if (object instanceof LinkedTreeMap) {
                    LinkedTreeMap primary_image_data = (LinkedTreeMap) object;
                    System.out.println("primary_image_data: "+primary_image_data.toString());
                    if (primary_image_data.containsKey("primary_image")) {
                        builder.setBannerImage((String) primary_image_data.get("primary_image"));
                    }
                }
                // build() can throw InsufficientDataException. In that case
                // updateNotificationStatus is skipped and the method returns false.
                try {
                    NotificationHelper.createAutoProfileNotification(context, builder.build());
                    // The tune is marked as notified only after the bean was built and the show
                    // work was posted.
                    mRepository.updateNotificationStatus(tune_id, true);
                    return true;
                } catch (InsufficientDataException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Stays 0 for unmapped states, and removeAutoProfileNotification ignores ids that are
            // not positive, so nothing is cancelled.
            int notificationId = 0;
            switch (state) {
                case ROAMING:
                    notificationId = 786678;
                    break;
                case LOW_BATTERY:
                    notificationId = 786677;
                    break;
                case SILENT:
                    notificationId = 786676;
                    break;
                case MEETING:
                    notificationId = 786679;
                    break;
                default:
                    break;
            }
            NotificationHelper.removeAutoProfileNotification(context, notificationId);
        }
        return false;
    }

    /**
     * Only positive ids are cancelled, which filters out the 0 produced for unmapped states.
     */
    public static void removeAutoProfileNotification(Context context, int notificationId) {

        if (notificationId > 0) {
            NotificationHelper.cancel(context, notificationId);
        }
    }

    /**
     * All notification work runs inside a Runnable posted to the main looper, so the caller may be
     * on any thread that has a Context. getState and getStatus must be non-null, because their
     * toString calls run inside the posted Runnable.
     */
    public static void show(final Context context, final NotificationBean notificationBean) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {

            Intent intent = new Intent(context, PluginUtils.Companion.getMainActivityClass(context));
            intent.setAction("action_click_notification");
            // These extras let the main activity tell which notification, state and status the tap
            // came from.
            intent.putExtra("extra:notification_id", notificationBean.getNotificationId());
            intent.putExtra("extra:notification_state", notificationBean.getState().toString());
            intent.putExtra("extra:notification_status", notificationBean.getStatus().toString());

            // Using the notification id as request code keeps one PendingIntent per notification.
            // FLAG_UPDATE_CURRENT refreshes the extras when the same id is shown again, and
            // FLAG_IMMUTABLE satisfies the mutability flag required on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationBean.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent cancelIntent = new Intent(context, NotificationCancelReceiver.class);
            cancelIntent.putExtra("extra:notification_id", notificationBean.getNotificationId());
            // This broadcast is attached below as the Cancel action and delivers the notification
            // id to NotificationCancelReceiver.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationBean.getNotificationId(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationBean.getChannelId());
            builder.setContentTitle(notificationBean.getTitle());
            builder.setTicker(notificationBean.getTitle());
            builder.setContentText(notificationBean.getMessage());
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.ic_launcher_small);
            // Tapping the content dismisses the notification.
            builder.setAutoCancel(true);
            builder.setColor(Color.WHITE);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // A non-empty banner URL only decides whether the big-picture style is applied. The
            // icon itself comes from drawable resources.
            if (!TextUtils.isEmpty(notificationBean.getBannerImage())) {

                try {
                    // For handling notification drawer.
                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.silent);
                    // Switches on the enum constant's name. A name with no case keeps the silent
                    // drawable decoded above, and for example ROAMING swaps in the roaming
                    // drawable.
                    switch (notificationBean.getState().toString()) {
                        case "LOW_BATTERY":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.low_battery);
                            break;
                        case "ROAMING":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.roaming);
                            break;
                        case "SILENT":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.silent);
                            break;
                        case "MEETING":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.silent);
                            break;
                    }
                    NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                    notificationStyle.bigLargeIcon(largeIcon);
                    notificationStyle.setSummaryText(notificationBean.getMessage());
                    builder.setStyle(notificationStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // MEETING labels the primary action differently, but every state's action fires the
            // same content intent as a tap.
            if (pendingIntent != null && notificationBean.getState() == AppConstants.AutoProfileState.MEETING) {
                builder.addAction(R.drawable.ic_enable, "Today's All Meetings".toUpperCase(), pendingIntent);
            } else if (pendingIntent != null) {
                builder.addAction(R.drawable.ic_enable, "Enable".toUpperCase(), pendingIntent);
            }
            if (deletePendingIntent != null) {
                builder.addAction(R.drawable.ic_disable, "Cancel".toUpperCase(), deletePendingIntent);
            }

            // Channels are required from Android O. Creating an existing channel again does not
            // reset the importance the user has set for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel;
                mChannel = new NotificationChannel(notificationBean.getChannelId(), notificationBean.getChannelName(), importance);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Notifying with an id that is already showing replaces that notification rather than
            // adding a second one.
            notificationManager.notify(notificationBean.getNotificationId(), builder.build());
        });
    }
}
