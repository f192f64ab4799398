package com.dordatix.autoprofile.autoprofiledetection;

public class AutoDetectConstants {

    /**
     * Profile tunes; value() is the profile's key in the stored configuration.
     */
    public enum PROFILE_TUNES {
        ROAMING("roaming"),
        LOWBATTERY("low_battery"),
        SILENT("silent"),
        MEETING("meeting");

        private final String value;

        PROFILE_TUNES(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
