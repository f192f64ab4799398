package com.dordatix.autoprofile.calldetectionmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;

/**
 * Registers the call detection receiver for phone state broadcasts.
 */
public class CallDetectionModuleManager {

    private static ICallStateHandler callStateHandler;
    private static BroadcastReceiver receiver;
    private static boolean isRunning;

    private final Context context;

    public CallDetectionModuleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates receiverClassName by reflection and registers it on the application context.
     */
    public void startCallDetectionService(ICallStateHandler handler, String packageName, String receiverClassName) {
        BroadcastReceiver newReceiver;
        try {
            newReceiver = (BroadcastReceiver) Class.forName(receiverClassName).newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return;
        }
        callStateHandler = handler;

        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // System broadcast: API 33+ wants the exported flag on dynamic registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(newReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(newReceiver, filter);
        }
        receiver = newReceiver;
        isRunning = true;
    }

    public static void stopCallDetectionService(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        callStateHandler = null;
        isRunning = false;
    }

    public static boolean isIsRunning() {
        return isRunning;
    }

    public static ICallStateHandler getCallStateHandler() {
        return callStateHandler;
    }
}
