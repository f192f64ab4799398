/*
 * Robolectric tests of the overlay permission screen, the call overlay widget and banner
 * downloads. A local HttpServer answers each request with its own path as the body and records the
 * path, returning 404 when the path contains "missing" so failed downloads can be tested. A
 * DartSide answers sendAnalyticsEvents with true, and until() polls it together with the main
 * looper for asynchronous results. tearDown stops the server and clears the static WorkManager
 * instance so the next test starts without it.
 */
package com.vallevel.baseline3_flutter;

import static com.vallevel.baseline3_flutter.ConnectFeaturePluginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.VideoView;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import app.connect.core.config.SharedPrefs;
import app.connect.core.db.AppDatabaseHolder;
import app.connect.core.db.banner.BannerEntity;
import app.connect.core.model.BannerDto;
import app.connect.feature.ConnectFeaturePlugin;
import com.dordatix.connect.activity.ConnectOverlayPermissionActivity;
import com.dordatix.connect.call.DialorWidget;
import com.dordatix.connect_feature.R;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPrefs prefs = SharedPrefs.getInstance(app);
    /**
     * A thread-safe list, since the server handler records paths on its own thread.
     */
    final List<String> served = new CopyOnWriteArrayList<>();
    HttpServer server;
    DartSide dart;

    @Before
    public void setUp() throws Exception {
        DialorWidget.instance = null;
        DialorWidget.isShowing = false;
        // Port 0 lets the system pick a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            served.add(path);
            // The body is the ASCII path, so its length in bytes equals path.length().
            x.sendResponseHeaders(path.contains("missing") ? 404 : 200, path.length());
            x.getResponseBody().write(path.getBytes());
            x.close();
        });
        server.start();
        dart = new DartSide();
        dart.answers.put("sendAnalyticsEvents", true);
    }

    @After
    public void tearDown() {
        server.stop(0);
        WorkManagerImpl.setDelegate(null);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Each round settles DartSide, whose settle sleeps 15 times 20 ms, then advances the looper 20
     * ms; 40 rounds wait about 12 seconds at most before the assertion fails.
     */
    void until(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            dart.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True when some recorded call contains every given part as a substring.
     */
    boolean sent(String... parts) {
        return dart.calls.stream().anyMatch(c -> Arrays.stream(parts).allMatch(c::contains));
    }

    /**
     * Waits until the screen's banner has been requested, which shows which banner URL each action
     * loads.
     */
    ConnectOverlayPermissionActivity screen(String action, String banner) {
        ConnectOverlayPermissionActivity a = Robolectric.buildActivity(ConnectOverlayPermissionActivity.class,
                new Intent(app, ConnectOverlayPermissionActivity.class).setAction(action)).setup().get();
        until(() -> served.contains(banner));
        return a;
    }

    /**
     * Drops the next activity started through the application and returns the one the activity
     * started for a result.
     */
    ShadowActivity.IntentForResult enable(Activity a) {
        a.findViewById(R.id.txt_connect_enable_permission_button).performClick();
        shadowOf(app).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void permissionScreenAsksGrantsAndSchedulesBannerRefresh() throws Exception {
        // refreshInterval 2 is checked below as a 2-day period on the banner refresh work.
        dart.call(M, "setAppConfigConnectConfiguration", kv("connect_configuration", "{\"enabled\":true,\"homeBannerUrl\":\""
                + url("/home.png") + "\",\"eocBannerUrl\":\"" + url("/eoc.png") + "\",\"refreshInterval\":2}"));
        ConnectOverlayPermissionActivity eoc = screen("action_eoc", "/eoc.png");
        // The end-of-call screen loads only its own banner.
        assertFalse(served.contains("/home.png"));
        eoc.findViewById(R.id.relative_connect_overlay_permission_close).performClick();
        assertTrue(eoc.isFinishing());
        // Closing the end-of-call screen records its ask time, and backing out of the home screen
        // records the in-app one.
        assertTrue(prefs.getLong("overlay_call_end_permission_asked_time", -1) > 0);
        ConnectOverlayPermissionActivity home = screen("action_home", "/home.png");
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(prefs.getLong("overlay_in_app_permission_asked_time", -1) > 0);

        ConnectOverlayPermissionActivity profile = screen("profile_page", "/home.png");
        ShadowActivity.IntentForResult setting = enable(profile);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.intent.getAction());
        assertEquals("package:" + app.getPackageName(), setting.intent.getDataString());
        // A cancelled settings result finishes the screen without enabling the feature or sending
        // analytics.
        shadowOf(profile).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        dart.settle();
        assertTrue(profile.isFinishing());
        assertFalse(prefs.getBoolean("is_connect_enabled_by_user", false));
        assertFalse(sent("sendAnalyticsEvents"));

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed an OK result enables the feature and sends events 21 and 24 with
        // the Profile source.
        shadowOf(profile).receiveResult(enable(profile).intent, Activity.RESULT_OK, null);
        dart.settle();
        assertTrue(prefs.getBoolean("is_connect_enabled_by_user", false));
        assertTrue(sent("eventName=21", "source=Profile", "Permission_type=Overlay", "permission_status=true"));
        assertTrue(sent("eventName=24", "source=Profile", "Feature_type=Connect", "State=true"));
        List<WorkInfo> work = WorkManagerImpl.getInstance(app).getWorkInfosForUniqueWork("banner_refresh").get();
        assertEquals(1, work.size());
        // The work spec is read on another thread because Room refuses queries on the main thread;
        // 2 days is 172,800,000 ms.
        FutureTask<Long> interval = new FutureTask<>(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(work.get(0).getId().toString()).intervalDuration);
        new Thread(interval).start();
        assertEquals(TimeUnit.DAYS.toMillis(2), (long) interval.get());
        // The scheduled refresh ends up calling executeBannerRequest.
        until(() -> sent("executeBannerRequest"));
    }

    View button(int id) {
        return DialorWidget.instance.mOverlayView.findViewById(id);
    }

    void touch(int action, int x) {
        DialorWidget.instance.mOverlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void callOverlayPlaysMovesClosesAndOpensTheApp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        dart.call(M, "startConnectFeature", null);
        // The ACTIVE subscription makes user_type Existing in the analytics checked below.
        dart.call(M, "setUserSubscriptionDTO", kv("user_subscription_dto", "{\"status\":\"ACTIVE\"}"));
        // The video path returns 404, so the banner keeps its remote URL and the view plays that.
        String video = url("/missing.mp4");
        banners(dart, "{\"id\":\"1\",\"videoUrl\":\"" + video + "\",\"contentType\":\"Song\",\"contentId\":\"c1\","
                + "\"contentName\":\"Hi\",\"deepLink\":\"app://song/1\"}");
        phone("OFFHOOK");
        assertTrue(shown());
        VideoView view = (VideoView) button(R.id.video_view);
        assertEquals(video, shadowOf(view).getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // Playback starts muted; each sound button press toggles the volume between 0 and 1.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        button(R.id.sound_btn).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        button(R.id.sound_btn).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        // Completion shows the replay button and pressing it hides it again.
        shadowOf(view).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, button(R.id.replay_button).getVisibility());
        button(R.id.replay_button).performClick();
        assertEquals(View.INVISIBLE, button(R.id.replay_button).getVisibility());
        // The drag is expected to leave the widget's x at 20 when the next call shows it.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 110);
        touch(MotionEvent.ACTION_MOVE, 130);
        button(R.id.cancel_button).performClick();
        assertFalse(shown());
        // After a close, the end of the call does not bring the overlay back.
        phone("IDLE");
        assertFalse(shown());

        phone("OFFHOOK");
        assertEquals(20, DialorWidget.instance.layoutParams.x);
        // Clicking the video hides the overlay and sends the deep link; when the call ends it is
        // shown again, and closing it then uses the End Of Call Notification source.
        button(R.id.video_view).performClick();
        assertFalse(shown());
        dart.settle();
        assertTrue(sent("connect_feature onConnectBannerClick {extra_connect_deep_link=app://song/1}"));
        phone("IDLE");
        assertTrue(shown());
        button(R.id.cancel_button).performClick();
        dart.settle();
        // Each of the six actions must have been sent with the widget source, the user type and
        // the banner's content fields.
        for (String action : new String[]{"Unmute", "Mute", "Replay", "Shifted Widget Position", "Closed", "Clicked"}) {
            assertTrue(action, sent("eventName=23", "action_type=" + action, "source=Outgoing Call Widget",
                    "user_type=Existing", "Content_id=c1", "Content_name=Hi", "Notification_content_type=Song Video"));
        }
        assertTrue(sent("eventName=23", "action_type=Closed", "source=End Of Call Notification"));

        java.lang.reflect.Field engine = ConnectFeaturePlugin.class.getDeclaredField("methodChannel");
        engine.setAccessible(true);
        // Without a channel the Closed event can only end up in the saved connectEventData.
        engine.set(null, null);
        phone("OFFHOOK");
        button(R.id.cancel_button).performClick();
        until(() -> String.valueOf(prefs.getString("connectEventData", null)).contains("Closed"));
    }

    @Test
    public void fetchedBannersAreSavedDownloadedAndShownOnACall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        dart.call(M, "startConnectFeature", null);
        banners(dart, "{\"id\":\"1\",\"videoUrl\":\"" + url("/v.mp4") + "\",\"imageUrl\":\"" + url("/i.png")
                + "\"},{\"id\":\"2\",\"imageUrl\":\"" + url("/i2.png") + "\",\"gifUrl\":\"" + url("/g.gif")
                + "\"},{\"id\":\"3\",\"gifUrl\":\"" + url("/missing.gif") + "\"}");
        // Five requests in all, one for each of v.mp4, i.png, i2.png, g.gif and missing.gif.
        until(() -> served.size() == 5);
        dart.settle();
        List<BannerEntity> saved = AppDatabaseHolder.getInstance(app).getDatabase().bannerDao().getAll();
        StringBuilder types = new StringBuilder();
        for (BannerEntity b : saved) {
            types.append(b.getType()).append(' ');
        }
        // A banner with a video is typed video even when it has an image, and one with an image
        // and a gif is typed image.
        assertEquals("video image gif ", types.toString());
        BannerDto first = new Gson().fromJson(saved.get(0).getJson(), BannerDto.class);
        // Downloaded files replace the URLs in the stored JSON, and each file's content is the
        // path it was served from.
        assertEquals("/v.mp4", new String(Files.readAllBytes(new File(first.getVideoUrl()).toPath())));
        assertEquals("/i.png", new String(Files.readAllBytes(new File(first.getImageUrl()).toPath())));
        // A failed download keeps the remote URL.
        assertTrue(saved.get(2).getJson().contains(url("/missing.gif")));
        phone("OFFHOOK");
        // The overlay plays the downloaded local video file.
        assertEquals(first.getVideoUrl(), shadowOf((VideoView) button(R.id.video_view)).getVideoURIString());
        phone("IDLE");
    }
}
