package com.dordatix.autoprofile.calldetectionmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectionModuleManager;
import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;

/**
 * Registers the call detection receiver for phone state broadcasts.
 */
public class CallDetectionModuleManager {

    private static ICallStateHandler callStateHandler;
    private static BroadcastReceiver receiver;

    private final Context context;

    public CallDetectionModuleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Registers receiverClassName for phone state broadcasts, reported to handler.
     */
    public void startCallDetectionService(ICallStateHandler handler, String packageName, String receiverClassName) {
        BroadcastReceiver newReceiver = AutoProfileDetectionModuleManager.register(context, receiverClassName,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        if (newReceiver == null) {
            return;
        }
        callStateHandler = handler;
        receiver = newReceiver;
    }

    public static void stopCallDetectionService(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        callStateHandler = null;
    }

    public static boolean isIsRunning() {
        return receiver != null;
    }

    public static ICallStateHandler getCallStateHandler() {
        return callStateHandler;
    }
}
