package app.connect.core.config;

import android.Manifest;

/** The permissions that the feature needs; index 1 is the overlay permission. */
public final class PermissionList {

    private PermissionList() {
    }

    public static String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW};
    }
}
