/*
 * Tracks phone state broadcasts in instance fields and turns each transition into one
 * ICallStateHandler callback that carries the call's number. The number comes from the incoming
 * number extra, or else from the phone number extra. The state is kept per receiver instance, so a
 * call's sequence is followed only across broadcasts delivered to the same instance.
 */
package com.dordatix.autoprofile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager;
import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;

/**
 * Follows phone state changes: ringing then idle is a missed call, ringing then off-hook then idle
 * an incoming call, off-hook without ringing then idle an outgoing call.
 */
public class CallDetectionReceiver extends BroadcastReceiver {

    /**
     * Starts idle, so a first off-hook with no ringing before it is taken as an outgoing call.
     */
    private String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private boolean incoming;
    private String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        ICallStateHandler handler = CallDetectionModuleManager.getCallStateHandler();
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (handler == null || state == null) {
            return;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (number == null) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }

        // The system may send the same state twice (with and without the number): keep the number.
        if (state.equals(lastState)) {
            if (number != null) {
                savedNumber = number;
            }
            return;
        }

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incoming = true;
            savedNumber = number;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Answering keeps the number from ringing unless this broadcast brings one, and
            // incoming stays true for the idle branch.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                if (number != null) {
                    savedNumber = number;
                }
                handler.onIncomingCallStarted(savedNumber);
            } else {
                incoming = false;
                savedNumber = number;
                handler.onOutgoingCallStarted(savedNumber);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                handler.onMissedCall(savedNumber);
            } else if (incoming) {
                handler.onIncomingCallEnded(savedNumber);
            } else {
                handler.onOutgoingCallEnded(savedNumber);
            }
            // Reset after every idle, so the next call starts without the old direction or number.
            incoming = false;
            savedNumber = null;
        }
        // Updated only on a real transition; repeated states return earlier and leave it
        // unchanged.
        lastState = state;
    }
}
