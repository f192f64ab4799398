/*
 * Robolectric tests that drive ConnectFeaturePlugin through its method channel as Dart would,
 * using a DartSide that starts MainActivity and records what the plugin sends back. They check
 * stored preferences and configuration, when the call overlay appears, which permission screens
 * open, and what reaches Dart on initialize. DialorWidget's instance and showing flag are static,
 * so setUp clears them and builds a new DartSide before every test. The static helpers and channel
 * names are also imported by ConnectScreensTest.
 */
package com.vallevel.baseline3_flutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.net.Uri;
import android.os.Looper;

import app.connect.core.config.*;
import app.connect.feature.ConnectFeaturePlugin;
import com.dordatix.connect.call.DialorWidget;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ConnectFeaturePluginTest {
    /**
     * M is the method channel the plugin answers on; E is the event channel that banner clicks are
     * streamed on.
     */
    static final String M = "plugin.baseline/connect_feature/method", E = "plugin.baseline/connect_feature/event";
    /**
     * An enabled configuration whose only "true" is the enabled flag, so replacing "true" with
     * "false" disables it; the 6-day and 7-day checks below match its repeatDays of 7.
     */
    static final String CONFIG = "{\"enabled\":true,\"repeatDays\":7,\"homeBannerUrl\":\"H\",\"eocBannerUrl\":\"E\",\"refreshInterval\":1}";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPrefs prefs = SharedPrefs.getInstance(app);
    DartSide dart;

    @Before
    public void setUp() {
        DialorWidget.instance = null;
        DialorWidget.isShowing = false;
        dart = new DartSide();
    }

    /**
     * Returns the reply value, "error: message" or "notImplemented", as DartSide reports it.
     */
    Object c(String method, Object args) {
        return dart.call(M, method, args);
    }

    /**
     * Builds the argument map that the write and set methods read through the keys sharedPrefKey
     * and sharedPrefValue.
     */
    static Map<String, Object> kv(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put("sharedPrefKey", key);
        m.put("sharedPrefValue", value);
        return m;
    }

    /**
     * Idles the main looper after the broadcast so the phone state receivers have run before the
     * caller asserts.
     */
    static void phone(String state) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The overlay counts as shown only while its view is attached; after a dismiss the instance
     * can remain while its view has no parent.
     */
    static boolean shown() {
        return DialorWidget.instance != null && DialorWidget.instance.mOverlayView.getParent() != null;
    }

    /**
     * The answer must be in place before fetchBanners, because the plugin's executeBannerRequest
     * call gets its banner list from it; settle lets the background work finish.
     */
    static void banners(DartSide dart, String list) {
        dart.answers.put("executeBannerRequest", "{\"banners\":[" + list + "]}");
        ConnectFeaturePlugin.fetchBanners();
        dart.settle();
    }

    @Test
    public void settingsAreStoredAndRead() {
        assertEquals(true, c("writeSharedIntValue", kv("launch_count", 3)));
        // The written int lands in the connect_feature_prefs preferences file.
        assertEquals(3, app.getSharedPreferences("connect_feature_prefs", 0).getInt("launch_count", 0));
        assertEquals(true, c("writeSharedStringValue", kv("name", "Ann")));
        assertEquals("Ann", c("getSharedString", "name"));
        // Missing keys read back as null for strings and false for booleans.
        assertNull(c("getSharedString", "none"));
        assertEquals(false, c("getSharedBoolean", "asked"));
        assertEquals(true, c("writeSharedBooleanValue", kv("asked", true)));
        assertEquals(true, c("getSharedBoolean", "asked"));
        assertEquals(true, c("onPhoneStatePermissionDenied", "asked"));
        // getSharedInt is not handled, so the reply is notImplemented.
        assertEquals("notImplemented", c("getSharedInt", "launch_count"));
    }

    @Test
    public void configurationSubscriptionAndUserStatus() {
        assertEquals(true, c("setAppConfigConnectConfiguration", kv("connect_configuration", CONFIG)));
        assertEquals("E", ConnectConfiguration.getInstance().getConfiguration(app).getEocBannerUrl());
        assertEquals(true, c("setUserSelectedConnectConfiguration", kv("user_connect", "{\"enabled\":false}")));
        assertEquals("{\"enabled\":false}", c("getSharedString", "user_connect"));
        assertEquals(true, c("setUserSubscriptionDTO", kv("user_subscription_dto", "{\"status\":\"ACTIVE\"}")));
        Map<String, Object> sub = new HashMap<>();
        // With no status the user is New; status is compared without case, so "active" gives
        // Existing and "EXPIRED" gives New again.
        assertEquals("New", c("getUserStatusForBannerRequest", sub));
        sub.put("status", "active");
        assertEquals("Existing", c("getUserStatusForBannerRequest", sub));
        sub.put("status", "EXPIRED");
        assertEquals("New", c("getUserStatusForBannerRequest", sub));
    }

    @Test
    public void outgoingCallShowsOverlayOnlyWhileStarted() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The image URL points at port 1, so the banner exists but its image cannot be downloaded.
        banners(dart, "{\"id\":\"1\",\"imageUrl\":\"http://127.0.0.1:1/i.png\"}");
        // A call before startConnectFeature shows nothing.
        phone("OFFHOOK");
        phone("IDLE");
        assertFalse(shown());
        assertEquals(true, c("startConnectFeature", null));
        // RINGING followed by OFFHOOK is an answered incoming call, which shows nothing; only IDLE
        // followed by OFFHOOK shows the overlay.
        phone("RINGING");
        phone("OFFHOOK");
        assertFalse(shown());
        phone("IDLE");
        phone("OFFHOOK");
        assertTrue(shown());
        phone("IDLE");
        // The overlay stays up after the call ends.
        assertTrue(shown());
        assertEquals(true, c("stopConnectFeature", null));
        // After stopConnectFeature and a dismiss, a new call does not show the overlay again.
        DialorWidget.instance.dismiss();
        phone("OFFHOOK");
        phone("IDLE");
        assertFalse(shown());
    }

    @Test
    public void overlayPermissionAndReadiness() {
        assertEquals(false, c("checkIfSettingcanDrawOverLay", null));
        // The first element follows the named flag; the second becomes true only when the user
        // enabled the feature, overlays are allowed and READ_PHONE_STATE is granted.
        assertEquals(Arrays.asList(false, false), c("getSharedPrefBoolValue", "phone_asked"));
        c("writeSharedBooleanValue", kv("phone_asked", true));
        c("writeSharedBooleanValue", kv("is_connect_enabled_by_user", true));
        assertEquals(Arrays.asList(true, false), c("getSharedPrefBoolValue", "phone_asked"));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, c("checkIfSettingcanDrawOverLay", null));
        assertEquals(Arrays.asList(true, false), c("getSharedPrefBoolValue", "phone_asked"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Arrays.asList(true, true), c("getSharedPrefBoolValue", "phone_asked"));
        c("writeSharedBooleanValue", kv("is_connect_enabled_by_user", false));
        assertEquals(Arrays.asList(true, false), c("getSharedPrefBoolValue", "phone_asked"));
    }

    /**
     * Joins the simple class name and action of each started activity, then clears the list so
     * every check sees only newly opened screens.
     */
    String opened() {
        StringBuilder s = new StringBuilder();
        for (Intent i : dart.startedActivities) {
            s.append(i.getComponent().getClassName().replaceAll(".*\\.", "")).append('/').append(i.getAction());
        }
        dart.startedActivities.clear();
        return s.toString();
    }

    /**
     * Backdates the stored ask time by the given days and reports what
     * callOverLayActivityFromHomePage opens; 6 days opens nothing, while 7 and 365 open the home
     * screen.
     */
    String homePageAskedDaysAgo(int days) {
        Calendar asked = Calendar.getInstance();
        asked.add(Calendar.DAY_OF_YEAR, -days);
        prefs.putLong("overlay_in_app_permission_asked_time", asked.getTimeInMillis());
        c("callOverLayActivityFromHomePage", null);
        return opened();
    }

    @Test
    public void permissionScreenOpensWhenDue() {
        String s = "ConnectOverlayPermissionActivity/";
        assertEquals(true, c("onPhoneStatePermissionGranted", null));
        assertEquals(s + "profile_page", opened());
        assertEquals(true, c("onPhoneStatePermissionAlreadyGranted", "phone_asked"));
        assertEquals(s + "profile_page", opened());
        // The already-granted path also stores a time under the key it was given.
        assertTrue(prefs.getLong("phone_asked", -1) > 0);
        // Returns -1 and opens the home screen while the overlay permission is missing, and 0 with
        // nothing opened once SYSTEM_ALERT_WINDOW is granted.
        assertEquals(-1, c("askOverLayPermissionFromHomePage", null));
        assertEquals(s + "action_home", opened());
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        assertEquals(0, c("askOverLayPermissionFromHomePage", null));
        assertEquals("", opened());

        // Without a stored configuration nothing opens, and with enabled false nothing opens
        // either.
        assertEquals(true, c("callOverLayActivityFromHomePage", null));
        assertEquals("", opened());
        c("setAppConfigConnectConfiguration", kv("connect_configuration", CONFIG.replace("true", "false")));
        c("callOverLayActivityFromHomePage", null);
        assertEquals("", opened());
        c("setAppConfigConnectConfiguration", kv("connect_configuration", CONFIG));
        c("callOverLayActivityFromHomePage", null);
        // With the enabled configuration the screen opens and the ask time is recorded, so an
        // immediate second call opens nothing.
        assertEquals(s + "action_home", opened());
        assertTrue(prefs.getLong("overlay_in_app_permission_asked_time", -1) > 0);
        c("callOverLayActivityFromHomePage", null);
        assertEquals("", opened());
        assertEquals("", homePageAskedDaysAgo(6));
        assertEquals(s + "action_home", homePageAskedDaysAgo(7));
        assertEquals(s + "action_home", homePageAskedDaysAgo(365));

        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays can be drawn, the already-granted path opens no screen.
        c("onPhoneStatePermissionAlreadyGranted", "phone_asked");
        assertEquals("", opened());
    }

    @Test
    public void initializeReplaysClickSendsSavedEventsAndOwedBannerRequest() throws Exception {
        // Clearing the static methodChannel leaves the plugin without Dart, so events are saved
        // and the banner request is left owed.
        java.lang.reflect.Field engine = ConnectFeaturePlugin.class.getDeclaredField("methodChannel");
        engine.setAccessible(true);
        engine.set(null, null);
        HashMap<String, Object> data = new HashMap<>();
        data.put("source", "Home Page");
        ConnectFeaturePlugin.sendAnalyticsEvent(app, 21, data);
        ConnectFeaturePlugin.sendAnalyticsEvent(app, 24, data);
        ConnectFeaturePlugin.fetchBanners();
        // fetchBanners alone does not set the owed flag; it is set once a call ends.
        assertFalse(prefs.getBoolean("request_banner_api_after_call", false));
        phone("OFFHOOK");
        phone("IDLE");
        assertTrue(prefs.getBoolean("request_banner_api_after_call", false));

        dart = new DartSide();
        dart.listen(E);
        // A new DartSide launched with a banner click intent: initialize streams the click,
        // forwards it to Dart, replays both saved events in order and makes the owed banner
        // request.
        dart.activity.setIntent(new Intent("connect_banner_action", Uri.parse("app://song/1")));
        assertEquals(true, c("initialize", null));
        String click = "{extra_connect_deep_link=app://song/1}";
        assertEquals("[[" + click + "]]", dart.events.toString());
        assertEquals(Arrays.asList("connect_feature onConnectBannerClick " + click,
                M + " sendAnalyticsEvents {eventName=21, eventData={source=Home Page}}",
                M + " sendAnalyticsEvents {eventName=24, eventData={source=Home Page}}",
                M + " executeBannerRequest null"), dart.calls);
        // Nothing was answered, so the saved events and the owed flag are kept.
        assertNotNull(prefs.getString("connectEventData", null));
        assertTrue(prefs.getBoolean("request_banner_api_after_call", false));

        dart.answers.put("sendAnalyticsEvents", true);
        dart.answers.put("executeBannerRequest", "{\"banners\":[]}");
        // A launch from history must not replay the click, so events stays at 1 and only the two
        // events and the banner request are sent.
        dart.activity.setIntent(dart.activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        dart.calls.clear();
        c("initialize", null);
        assertEquals(1, dart.events.size());
        assertEquals(3, dart.calls.size());
        assertNull(prefs.getString("connectEventData", null));
        assertFalse(prefs.getBoolean("request_banner_api_after_call", false));
        // Once those are answered, the saved data and the flag are cleared and a further
        // initialize sends nothing, leaving the count at 3.
        c("initialize", null);
        assertEquals(3, dart.calls.size());
    }

    @Test
    public void bannerClickIntentReachesDart() {
        dart.listen(E);
        Intent click = new Intent("connect_banner_action", Uri.parse("app://song/2"));
        dart.controller.newIntent(click);
        // Only the connect_banner_action intent is forwarded; the ACTION_VIEW intent is ignored.
        dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[[{extra_connect_deep_link=app://song/2}]]", dart.events.toString());
        assertEquals(Arrays.asList("connect_feature onConnectBannerClick {extra_connect_deep_link=app://song/2}"), dart.calls);
    }
}
