package com.dordatix.autoprofile.autodetectprofilerepository.managers;

import android.content.Context;

import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Stores the profile key -> tune map sent by Dart, and the notification status of each profile.
 */
public class AutoProfileTuneRepository {

    private static final String KEY_PROFILE_LIST_IDS_WITH_MAP = "app_config_profile_list_ids_with_map";
    private static final String KEY_NOTIFICATION_STATUS_PREFIX = "auto_profile_notification_shown_";

    private final SharedPrefProvider sharedPrefProvider;

    public AutoProfileTuneRepository(Context context) {
        sharedPrefProvider = SharedPrefProvider.getInstance(context);
    }

    /** Stores the profile key -> tune map as JSON; true when stored. */
    public boolean saveProfileListIdsWithMap(Map<?, ?> profileMap) {
        return sharedPrefProvider.writeSharedStringValue(KEY_PROFILE_LIST_IDS_WITH_MAP, new Gson().toJson(profileMap));
    }

    /**
     * Returns the stored tune object of the profile key, as Gson parsed it (a LinkedTreeMap for an
     * object), or null when nothing is stored for it.
     */
    public Object getRBTObject(String key) {
        String json = sharedPrefProvider.readSharedStringValue(KEY_PROFILE_LIST_IDS_WITH_MAP);
        if (json == null) {
            return null;
        }
        Map<?, ?> profileMap = new Gson().fromJson(json, Map.class);
        return profileMap == null ? null : profileMap.get(key);
    }

    /** Records whether the profile's notification was shown. */
    public void updateNotificationStatus(String key, boolean shown) {
        sharedPrefProvider.writeSharedBooleanValue(KEY_NOTIFICATION_STATUS_PREFIX + key, shown);
    }
}
