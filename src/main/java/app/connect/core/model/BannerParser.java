package app.connect.core.model;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import app.connect.core.db.AppDatabase;
import lib.connect.base.model.UserSubscription;
import lib.connect.base.util.TrackingValue;

public final class BannerParser {

    private BannerParser() {
    }

    /** The new list replaces what was stored: the caller inserts it after this. */
    public static void attach(List<BannerDto> list, AppDatabase db) {
        if (db != null) {
            db.bannerDao().deleteAll();
        }
    }

    /** "Existing" or "New", from the subscription map that Dart sends. */
    public static String parseUserStatus(Map<?, ?> subscription) {
        Gson gson = new Gson();
        UserSubscription user = gson.fromJson(gson.toJsonTree(subscription), UserSubscription.class);
        return isExistingUser(user) ? TrackingValue.EXISTING.value() : TrackingValue.NEW.value();
    }

    /** An existing user is one whose subscription is active. */
    public static boolean isExistingUser(UserSubscription subscription) {
        return subscription != null && "active".equalsIgnoreCase(subscription.getStatus());
    }
}
