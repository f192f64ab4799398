package com.dordatix.autoprofile.calldetectionmodule.callback_manager;

/**
 * Callbacks of the call detection receiver, each with the other party's number (may be null).
 */
public abstract class ICallStateHandler {

    public abstract void onIncomingCallStarted(String callerMSISDN);

    public abstract void onIncomingCallEnded(String callerMSISDN);

    public abstract void onMissedCall(String callerMSISDN);

    public abstract void onOutgoingCallStarted(String calledMSISDN);

    public abstract void onOutgoingCallEnded(String calledMSISDN);
}
