/*
 * Drives the ringtone plugin over its method channel as the Dart side would, with a local HTTP
 * server serving the tune to download. The tests cover setting the default ringtone from that
 * download, building preview URLs, reporting which of our tunes is active, and the error answers.
 */
package com.vallevel.baseline3_flutter;

import static android.app.AppOpsManager.*;
import static android.media.RingtoneManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.Uri;
import android.os.Process;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtonePluginTest {
    private static final String CH = "plugin.baseline/ringtones/method";
    private final Context app = RuntimeEnvironment.getApplication();
    private final DartSide dart = new DartSide();
    private HttpServer server;

    @After
    public void stop() {
        // Frees the port even when a test fails before stopping the server itself.
        if (server != null) server.stop(0);
    }

    private String serve() throws Exception {
        // Port 0 picks a free port; only /t.mp3 is served, so a request for the bare base URL gets
        // the server's 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t.mp3", ex -> {
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("tune".getBytes());
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String set(String url) {
        // A HashMap rather than Map.of alone, because Map.of rejects the null URL that
        // failuresAreErrors passes.
        Map<String, String> tune = new HashMap<>(Map.of("content_id", "42"));
        tune.put("download_url", url);
        dart.calls.clear();
        Object reply = dart.call(CH, "setRingtone", Map.of("ringback_content", tune));
        // Returns the calls the plugin sent back to Dart, with the channel and method name
        // stripped, followed by the direct reply; a success reads [SuccessCallback null] true.
        return String.valueOf(dart.calls).replace(CH + " setRingtone", "") + " " + reply;
    }

    private String preview(String timeStamps, String extension) {
        Map<String, Object> args = new HashMap<>(Map.of("made_url", "http://m", "ringback_content", Map.of("content_id", "a b", "made_context", "c&d", "made_reference_id", "r")));
        args.put("time_stamps", timeStamps);
        args.put("audio_extension", extension);
        return String.valueOf(dart.call(CH, "getPreviewURL", args));
    }

    private Object active() {
        return dart.call(CH, "getActiveRingTone", null);
    }

    @Test
    public void setRingtoneSetsTheDownloadedTune() throws Exception {
        assertEquals("[SuccessCallback null] true", set(serve() + "/t.mp3"));
        assertEquals("tune", Files.readString(Path.of(getActualDefaultRingtoneUri(app, TYPE_RINGTONE).getPath())));
    }

    @Test
    public void getPreviewUrl() {
        // The space in the content id becomes +, the & in made_context becomes %26, and a null
        // extension gives .aac.
        assertEquals("http://m/a+b.aac?made_context=c%26d&made_reference_id=r&time_stamp=123", preview("123", null));
    }

    @Test
    public void getActiveRingToneWhileOursIsSet() throws Exception {
        assertNull(active());
        set(serve() + "/t.mp3");
        // After a set, the active tune is reported by its content_id; once another URI is the
        // default ringtone, the answer is null again.
        assertEquals("42", active());
        setActualDefaultRingtoneUri(app, TYPE_RINGTONE, Uri.parse("content://media/1"));
        assertNull(active());
    }

    @Test
    public void failuresAreErrors() throws Exception {
        String base = serve(), url = base + "/t.mp3", error = "[ErrorCallback {error=";
        assertEquals(error + "Download failed: HTTP 404}] false", set(base));
        server.stop(0);
        assertTrue(set(url).startsWith(error + "Download failed: "));
        assertEquals(error + "Missing download url}] false", set(null));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), MODE_ERRORED);
        // Putting the WRITE_SETTINGS app-op into errored mode for this app makes set answer with
        // the permission error.
        assertEquals(error + "No permission to write system settings}] false", set(url));
        assertTrue(preview(null, null).startsWith("error: "));
        // A given extension replaces the .aac default in the path.
        assertTrue(preview("1", ".mp3").contains("/a+b.mp3?"));
    }
}
