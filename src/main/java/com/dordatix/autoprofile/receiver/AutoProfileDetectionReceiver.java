/*
 * Maps system broadcasts to the state handler held by AutoProfileDetectionModuleManager: low and
 * okay battery, ringer mode changes, and the manager's service state action. A broadcast is
 * dropped when that handler is null or the intent has no action. On each service state broadcast,
 * roaming is read from TelephonyManager and reported only when it differs from the value this
 * receiver instance holds.
 */
package com.dordatix.autoprofile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectionModuleManager;
import com.dordatix.autoprofile.autoprofiledetection.IAutoDetectStateHandler;

/**
 * Turns battery, ringer mode and service state broadcasts into IAutoDetectStateHandler callbacks.
 */
public class AutoProfileDetectionReceiver extends BroadcastReceiver {

    // Last roaming state seen, so only changes are reported.
    private boolean roaming;

    @Override
    public void onReceive(Context context, Intent intent) {
        IAutoDetectStateHandler handler = AutoProfileDetectionModuleManager.getStateHandler();
        String action = intent.getAction();
        if (handler == null || action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_BATTERY_LOW:
                handler.onLowBatteryEventReceived();
                break;
            case Intent.ACTION_BATTERY_OKAY:
                handler.onLowBatteryOkayEventReceived();
                break;
            case AudioManager.RINGER_MODE_CHANGED_ACTION:
                // The default of -1 matches no ringer mode, so an intent without the extra calls
                // no handler; silent and vibrate both count as silent.
                int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    handler.onSilentEventReceived();
                } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    handler.onGeneralEventReceived();
                }
                break;
            case AutoProfileDetectionModuleManager.ACTION_SERVICE_STATE:
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing TelephonyManager counts as not roaming; because the field starts
                // false, a first broadcast reports something only when the network is roaming.
                boolean nowRoaming = telephonyManager != null && telephonyManager.isNetworkRoaming();
                if (nowRoaming != roaming) {
                    roaming = nowRoaming;
                    if (nowRoaming) {
                        handler.onRoamingEventReceived();
                    } else {
                        handler.onOutOfRoamingEventReceived();
                    }
                }
                break;
            default:
                break;
        }
    }
}
