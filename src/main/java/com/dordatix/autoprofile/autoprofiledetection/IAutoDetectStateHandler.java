package com.dordatix.autoprofile.autoprofiledetection;

/**
 * Callbacks of the auto profile detection receiver.
 */
public abstract class IAutoDetectStateHandler {

    /** Ringer mode went back to normal. */
    public abstract void onGeneralEventReceived();

    public abstract void onLowBatteryEventReceived();

    public abstract void onLowBatteryOkayEventReceived();

    public abstract void onOutOfRoamingEventReceived();

    public abstract void onRoamingEventReceived();

    /** Ringer mode changed to silent or vibrate. */
    public abstract void onSilentEventReceived();
}
