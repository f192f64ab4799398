/*
 * Robolectric tests that drive the auto profile plugin through its Dart method channel. They check
 * what reaches Dart, which notifications are posted and what settings are stored. Each test starts
 * a fresh DartSide listening on the event channel, and tearDown stops both kinds of detection so
 * receivers do not carry into the next test. Broadcasts go to the application, and dart.settle is
 * called before any assertion. Helpers turn call sequences, roaming and ringer changes into
 * intents and look up notifications by id through the NotificationManager shadow.
 */
package com.vallevel.baseline3_flutter;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import app.connect.feature.ConnectFeaturePlugin;
import com.dordatix.autoprofile.AndroidAutoProfilePlugin;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoProfilePluginTest {
    /**
     * Method channel name shared by call and ask.
     */
    static final String M = "plugin.baseline/autoprofile/method";
    /**
     * Notification ids that the tests read back through note.
     */
    static final int SILENT = 786676, LOW = 786677, ROAM = 786678;
    final Application app = RuntimeEnvironment.getApplication();
    DartSide dart;

    @Before
    public void setUp() {
        dart = new DartSide();
        dart.listen("plugin.baseline/autoprofile/event");
    }

    @After
    public void tearDown() {
        call("stopAutoDetection", map("profile_detection", true, "call_detection", true));
    }

    /**
     * Takes alternating key/value varargs; an odd count fails on kv[i + 1], and a repeated key
     * keeps its last value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Object call(String method, Object args) {
        return dart.call(M, method, args);
    }

    void start(boolean profile, boolean calls) {
        assertEquals(true, call("startAutoDetection", map("profile_detection", profile, "call_detection", calls)));
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        dart.settle();
    }

    void send(String action) {
        send(new Intent(action));
    }

    void ringer(int mode) {
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
    }

    void roaming(boolean on) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(on);
        send("android.intent.action.SERVICE_STATE");
    }

    /**
     * Takes state/number pairs; each pair becomes one phone state broadcast that carries the
     * number, which may be null, as the incoming number extra.
     */
    void phone(String... states) {
        for (int i = 0; i < states.length; i += 2)
            send(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, states[i]).putExtra(EXTRA_INCOMING_NUMBER, states[i + 1]));
    }

    void incoming(String number) {
        // Ringing, answer, hang up: the number is sent only with the ringing broadcast, so the
        // receiver has to keep it until idle.
        phone(EXTRA_STATE_RINGING, number, EXTRA_STATE_OFFHOOK, null, EXTRA_STATE_IDLE, null);
    }

    /**
     * Counts the recorded Dart calls whose text contains the given string.
     */
    long n(String text) {
        return dart.calls.stream().filter(c -> c.contains(text)).count();
    }

    String last() {
        return dart.calls.get(dart.calls.size() - 1);
    }

    Notification note(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    boolean event(String state, String status) {
        // Events are matched as whole maps, so the payload must be null for a match.
        return dart.events.contains(map("state", state, "status", status, "payload", null));
    }

    @Test
    public void initializeReplaysLaunchIntentUnlessFromHistory() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tones://song/1"));
        dart.activity.setIntent(link);
        // With a view intent as the launch intent, initialize answers true and the last Dart call
        // carries the link as deepLink.
        assertEquals(true, call("initialize", map("default_icon", "default_album_art")));
        assertEquals("plugin.baseline/autoprofile/method cleverTapInAppPayLoadListener {deepLink=tones://song/1}", last());
        link.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Once marked as launched from history, the same intent is not forwarded again, and an
        // unknown icon name still lets initialize succeed.
        assertEquals(true, call("initialize", map("default_icon", "no_such_icon")));
        assertEquals(1, n("cleverTapInAppPayLoadListener"));
    }

    @Test
    public void configurationIsStoredMergedAndReset() {
        assertEquals(false, call("isAutoProfileEnabled", "low_battery"));
        assertEquals(true, call("updateAutoProfileTuneEnableStatus", map("low_battery", true, "roaming", true)));
        // The second update changes only roaming, so low_battery stays true from the first; this
        // checks the merge rather than a replace.
        assertEquals(true, call("updateAutoProfileTuneEnableStatus", map("roaming", false)));
        // Set status is stored under its own key, so it does not turn roaming back on for
        // isAutoProfileEnabled.
        assertEquals(true, call("updateAutoProfileTuneSetStatus", map("roaming", true)));
        assertEquals(true, call("isAutoProfileEnabled", "low_battery"));
        assertEquals(false, call("isAutoProfileEnabled", "roaming"));
        assertEquals(true, call("setAppConfigProfileListIds", map("low_battery", "7")));
        assertEquals(true, call("setAppConfigProfileListIdsWithMap", map("low_battery", map("id", "7"))));
        // A non-map argument is answered with false rather than an error.
        assertEquals(false, call("setAppConfigProfileListIdsWithMap", "7"));
        assertEquals(true, call("setAppConfigCallDigitalStarCopy", map("enabled", true)));
        assertEquals(true, call("setDigitalStarMinimumGap", map("durationInMinutes", 30)));
        assertEquals(true, call("resetAllData", null));
        // After the reset the enable map is gone, so the lookup falls back to false.
        assertEquals(false, call("isAutoProfileEnabled", "low_battery"));
    }

    @Test
    public void detectionRunningTellsTheTruth() {
        call("updateAutoProfileTuneEnableStatus", map("low_battery", true));
        assertEquals(false, call("isAutoDetectionRunning", null));
        start(true, true);
        // Starting a second time must still answer true.
        start(true, true);
        assertEquals(true, call("isAutoDetectionRunning", null));
        call("stopAutoDetection", map("profile_detection", true, "call_detection", false));
        // Call detection is still on, so detection counts as running while only one part is
        // stopped.
        assertEquals(true, call("isAutoDetectionRunning", null));
        send(Intent.ACTION_BATTERY_LOW);
        // With profile detection stopped, a low battery broadcast produces no event.
        assertTrue(dart.events.isEmpty());
        call("stopAutoDetection", map("profile_detection", false, "call_detection", true));
        assertEquals(false, call("isAutoDetectionRunning", null));
        start(true, false);
        send(Intent.ACTION_BATTERY_LOW);
        // Restarting profile detection alone brings low battery back, giving exactly one
        // notification show call.
        assertEquals(1, n("onAppNotificationShow"));
    }

    @Test
    public void lowBatteryReachesDartWithNotification() {
        call("updateAutoProfileTuneEnableStatus", map("low_battery", true));
        start(true, false);
        send(Intent.ACTION_BATTERY_LOW);
        assertTrue(event("LOW_BATTERY", "ON"));
        // The notification is posted under the LOW id with this title, and the event also goes to
        // Dart.
        assertEquals("Low Battery Detected", note(LOW).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, n("onAppNotificationShow"));
        assertEquals(1, dart.events.size());
        send(Intent.ACTION_BATTERY_OKAY);
        assertTrue(event("LOW_BATTERY", "OFF"));
        // Battery okay sends the OFF event and removes the notification.
        assertNull(note(LOW));
    }

    @Test
    public void eachStateKeepsItsNotificationAndDisabledGivesNothing() {
        call("updateAutoProfileTuneEnableStatus", map("roaming", true, "silent", true));
        // Gives silent an empty primary_image; the assertions below expect the silent notification
        // to have no style template, while the roaming one has one.
        call("setAppConfigProfileListIdsWithMap", map("silent", map("primary_image", "")));
        start(true, false);
        roaming(true);
        ringer(AudioManager.RINGER_MODE_SILENT);
        // Low battery is not enabled here, so its broadcast produces neither an event nor a
        // notification.
        send(Intent.ACTION_BATTERY_LOW);
        assertTrue(event("ROAMING", "ON") && event("SILENT", "ON"));
        assertFalse(event("LOW_BATTERY", "ON"));
        assertNull(note(LOW));
        assertNull(note(SILENT).extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(note(ROAM).extras.getString(Notification.EXTRA_TEMPLATE));
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(event("SILENT", "OFF"));
        assertNull(note(SILENT));
        assertNotNull(note(ROAM));
        roaming(false);
        assertTrue(event("ROAMING", "OFF"));
        assertNull(note(ROAM));
        // Only the roaming and silent ON states show notifications; the OFF events remove them
        // without a new show call.
        assertEquals(2, n("onAppNotificationShow"));
    }

    @Test
    public void notificationTapAndCancelRemoveIt() throws Exception {
        call("updateAutoProfileTuneEnableStatus", map("low_battery", true, "silent", true));
        start(true, false);
        send(Intent.ACTION_BATTERY_LOW);
        // Vibrate is reported as silent, so this posts the SILENT notification used below.
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        // Firing the content intent reports a click with the state to Dart and removes the
        // notification.
        note(LOW).contentIntent.send();
        dart.settle();
        assertTrue(last().contains("onAppNotificationClick") && last().contains("LOW_BATTERY"));
        assertNull(note(LOW));
        note(SILENT).actions[1].actionIntent.send();
        dart.settle();
        assertNull(note(SILENT));
    }

    @Test
    public void endedCallsReachDartAsDigitalStarCopy() {
        call("setAppConfigCallDigitalStarCopy", map("enabled", true));
        call("setDigitalStarMinimumGap", map("durationInMinutes", 30));
        start(false, true);
        incoming("555");
        assertTrue(last().contains("onDigitalStarCopyDetected") && last().contains("caller_msisdn=555") && last().contains("call_type=incoming"));
        // An off-hook with no ringing is outgoing, so 777 arrives as called_msisdn with type
        // outgoing.
        phone(EXTRA_STATE_OFFHOOK, "777", EXTRA_STATE_IDLE, null);
        assertTrue(last().contains("called_msisdn=777") && last().contains("call_type=outgoing"));
        // A second call from 555 inside the 30-minute gap is dropped, which leaves two detections.
        incoming("555");
        assertEquals(2, n("onDigitalStarCopyDetected"));
    }

    @Test
    public void missedCallsZeroGapAndDisabledCopy() {
        call("setAppConfigCallDigitalStarCopy", map("enabled", true));
        start(false, true);
        // Ringing then idle is a missed call, which never triggers the copy.
        phone(EXTRA_STATE_RINGING, "555", EXTRA_STATE_IDLE, null);
        assertEquals(0, n("onDigitalStarCopyDetected"));
        incoming("555");
        incoming("555");
        // With no configured gap the minimum is 0, so two calls from the same number both pass.
        assertEquals(2, n("onDigitalStarCopyDetected"));
        call("resetAllData", null);
        incoming("556");
        // The reset also removes the enabled flag, so a new number gets nothing.
        assertEquals(2, n("onDigitalStarCopyDetected"));
    }

    @Test
    public void cleverTapPushAndDeepLinkReachDart() {
        // A new intent from the push receiver forwards its extras to Dart.
        dart.controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("wzrk_from", "CTPushNotificationReceiver").putExtra("wzrk_pid", "9"));
        assertTrue(last().contains("cleverTapPushClickedPayloadReceived") && last().contains("wzrk_pid=9"));
        dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tones://tune/5")));
        assertTrue(last().endsWith("cleverTapInAppPayLoadListener {deepLink=tones://tune/5}"));
        // The https link is not forwarded, so only the two earlier calls are recorded.
        dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tune/5")));
        assertEquals(2, dart.calls.size());
        assertTrue(dart.events.isEmpty());
    }

    @Test
    public void registrarPluginsAnswerOnTheirChannels() {
        DartExecutor ex = new DartExecutor();
        PluginRegistry.Registrar registrar = new PluginRegistry.Registrar() {
            public Context context() { return app; }
            public Context activeContext() { return dart.activity; }
            public BinaryMessenger messenger() { return ex; }
        };
        // Registers both plugins through the Registrar interface, on a separate DartExecutor.
        AndroidAutoProfilePlugin.registerWith(registrar);
        ConnectFeaturePlugin.Companion.register(registrar);
        call("updateAutoProfileTuneEnableStatus", map("roaming", true));
        // The setting written through the first channel is read back through the registrar's
        // channel, since both reach the same preferences.
        assertEquals(true, ask(ex, M, "isAutoProfileEnabled", "roaming"));
        assertEquals(true, ask(ex, M, "initialize", map()));
        // The connect plugin answers false for the overlay check here.
        assertEquals(false, ask(ex, "plugin.baseline/connect_feature/method", "checkIfSettingcanDrawOverLay", null));
    }

    static Object ask(DartExecutor ex, String channel, String method, Object args) {
        // The reply holder starts as "no reply", so a result that is not delivered before
        // invokeFromDart returns shows up in the assertion as that text.
        Object[] reply = {"no reply"};
        ex.invokeFromDart(channel, method, args, new MethodChannel.Result() {
            public void success(Object r) { reply[0] = r; }
            public void error(String c, String m, Object d) { reply[0] = "error: " + m; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }
}
