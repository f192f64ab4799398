package com.dordatix.autoprofile.utils;

/**
 * Auto profile states and statuses reported by the detection modules.
 */
public class AppConstants {

    public enum AutoProfileState {
        SILENT,
        LOW_BATTERY,
        ROAMING,
        MEETING
    }

    public enum AutoProfileStatus {
        ON,
        OFF
    }
}
