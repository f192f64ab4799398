/*
 * Shows an overlay banner during outgoing calls and again when they end, and marks an owed banner
 * request once a call finishes. The state is static, so transitions are followed across receiver
 * instances, and repeated states are ignored. show reads the first stored banner from the
 * database, parses its JSON with Gson and hands it to DialorWidget with a callback that sends
 * every click type to open.
 */
package com.dordatix.connect.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import java.util.List;

import app.connect.core.config.ConnectManager;
import app.connect.core.config.SharedPrefs;
import app.connect.core.db.AppDatabaseHolder;
import app.connect.core.db.banner.BannerEntity;
import app.connect.core.model.BannerDto;
import app.connect.feature.AppLauncher;
import lib.connect.base.util.TrackingValue;

/**
 * Phone-state receiver. While the feature is on and overlays are allowed, an outgoing call shows
 * the stored banner in DialorWidget, and the call's end shows it again. The call state is static
 * because each broadcast reaches a new receiver.
 */
public class CallDetectionReceiver extends BroadcastReceiver {

    public enum CallType {
        OUTGOING, END_OF_OUTGOING
    }

    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    /**
     * Set by ringing, so the later off-hook is taken as an answered incoming call, which shows
     * nothing.
     */
    private static boolean ringing;
    private static boolean outgoing;
    /**
     * Persists across calls until an idle broadcast consumes it; after that, only the stored
     * preference remains set.
     */
    private static boolean requestOwed;

    /** Forgets the current call, so a closed overlay does not come back at its end. */
    public static void reset() {
        outgoing = false;
    }

    /** Owes a banner request: the next call's end stores "request_banner_api_after_call". */
    public static void scheduleRequest() {
        requestOwed = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Repeated states are dropped before lastState moves, e.g. two RINGING broadcasts for one
        // call set ringing only once.
        if (state == null || state.equals(lastState)) {
            return;
        }
        lastState = state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            ringing = true;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (!ringing) {
                outgoing = true;
                show(context.getApplicationContext(), CallType.OUTGOING);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (outgoing) {
                show(context.getApplicationContext(), CallType.END_OF_OUTGOING);
            }
            // Checked on every idle, not only after outgoing calls, so an owed request is also
            // stored after incoming or missed calls.
            if (requestOwed) {
                SharedPrefs.getInstance(context).putBoolean("request_banner_api_after_call", true);
                requestOwed = false;
            }
            ringing = false;
            outgoing = false;
        }
    }

    private static void show(final Context context, CallType callType) {
        if (!ConnectManager.isStarted(context)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        List<BannerEntity> banners = AppDatabaseHolder.getInstance(context).getDatabase().bannerDao().getAll();
        // With no stored banner there is no overlay; only the first row is ever shown.
        if (banners.isEmpty()) {
            return;
        }
        // The stored JSON is parsed on each call, so a banner updated in the database is picked up
        // the next time.
        final BannerDto banner = new Gson().fromJson(banners.get(0).getJson(), BannerDto.class);
        final DialorWidget widget = DialorWidget.getInstance();
        widget.showWidget(context, banner, new DialorWidget.ClickCallback() {
            @Override
            public void onTransparentClick() {
                open(context, widget, banner);
            }

            @Override
            public void onImageClick() {
                open(context, widget, banner);
            }

            @Override
            public void onGifClick() {
                open(context, widget, banner);
            }
        }, callType);
    }

    /** Dismisses the overlay and opens the app with the banner's deep link. */
    private static void open(Context context, DialorWidget widget, BannerDto banner) {
        widget.dismiss();
        Intent intent = new Intent(context, AppLauncher.Companion.getLaunchActivityClass(context));
        intent.setAction("connect_banner_action");
        if (banner.getDeepLink() != null) {
            intent.setData(Uri.parse(banner.getDeepLink()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // Tracked after the activity is started, with CLICKED as the action value.
        widget.trackEvent(23, banner, DialorWidget.getMediaType(widget),
                widget.widgetTypeFor(DialorWidget.getCallType()), TrackingValue.CLICKED.value());
    }
}
