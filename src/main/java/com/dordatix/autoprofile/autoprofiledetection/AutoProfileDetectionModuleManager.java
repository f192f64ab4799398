package com.dordatix.autoprofile.autoprofiledetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

/**
 * Registers the auto profile detection receiver for battery, ringer mode and roaming broadcasts.
 */
public class AutoProfileDetectionModuleManager {

    public static final String ACTION_SERVICE_STATE = "android.intent.action.SERVICE_STATE";

    private static IAutoDetectStateHandler stateHandler;
    private static BroadcastReceiver receiver;

    public static void startAutoConnectService(Context context, IAutoDetectStateHandler handler, String packageName, String receiverClassName) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(ACTION_SERVICE_STATE);
        BroadcastReceiver newReceiver = register(context, receiverClassName, filter);
        if (newReceiver == null) {
            return;
        }
        stateHandler = handler;
        receiver = newReceiver;
    }

    /**
     * Creates receiverClassName by reflection and registers it on the application context for the
     * system broadcasts of filter; null when the class can't be made.
     */
    public static BroadcastReceiver register(Context context, String receiverClassName, IntentFilter filter) {
        BroadcastReceiver newReceiver;
        try {
            newReceiver = (BroadcastReceiver) Class.forName(receiverClassName).newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
        Context appContext = context.getApplicationContext();
        // System broadcasts: API 33+ wants the exported flag on dynamic registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(newReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(newReceiver, filter);
        }
        return newReceiver;
    }

    public static void stopAutoConnectService(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        stateHandler = null;
    }

    public static boolean isIsRunning() {
        return receiver != null;
    }

    public static IAutoDetectStateHandler getStateHandler() {
        return stateHandler;
    }
}
