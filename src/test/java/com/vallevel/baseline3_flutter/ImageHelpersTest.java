/*
 * Exercises the image helpers under Robolectric at hdpi density: before each test a blank 6x4 PNG
 * is written to the cache directory, then loaded through ImageLoader and the Kotlin extension
 * helpers into 30x30 image views, and the main looper is polled until results land. Glide is torn
 * down after every test so no request or cache carries over.
 */
package com.vallevel.baseline3_flutter;

import static com.dordatix.autoprofile.utils.AppExtensionsKt.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import app.image.ImageLoader;
import com.bumptech.glide.Glide;
import com.dordatix.autoprofile.R;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class ImageHelpersTest {
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
    private final String path = file.getPath();
    /**
     * One-element array so lambdas and the worker thread can store the bitmap they get.
     */
    private final Bitmap[] got = new Bitmap[1];

    @Before
    public void writePng() throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private ImageView view() {
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        v.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
        return v;
    }

    /**
     * Idles the main looper so posted Glide callbacks can run, for at most 200 rounds of 25 ms
     * (about 5 s); on timeout it returns quietly and the caller's assertion fails instead.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    private String shown(ImageView v) throws Exception {
        await(() -> v.getDrawable() != null);
        return size(((BitmapDrawable) v.getDrawable()).getBitmap());
    }

    @Test
    public void helpersLoadAFileImage() throws Exception {
        ImageView plain = view(), ext = view(), round = view(), res = view();
        ImageLoader.loadImage(plain, path, 0, R.drawable.ic_disable, 10, true);
        loadImage(ext, path, 0, 0, 10, true);
        loadRoundTransformedImage(round, path, 0, 0, false);
        loadImage(res, R.drawable.ic_enable);
        // The 6x4 file fitted to a 30-wide view keeps its 3:2 ratio, giving 30x20, while the
        // round-transformed image and the resource are expected at the full 30x30.
        assertEquals(asList("30x20", "30x20", "30x30", "30x30"), asList(shown(plain), shown(ext), shown(round), shown(res)));
        loadCircularImage(plain, path, 10, b -> got[0] = b);
        await(() -> got[0] != null);
        assertEquals("4x4", size(got[0]));
        Thread t = new Thread(() -> got[0] = getBitmap(plain.getContext(), path));
        // Cleared so the assertion reads what getBitmap returned rather than the circular bitmap
        // from above; both are expected to be 4x4.
        got[0] = null;
        t.start();
        await(() -> !t.isAlive());
        assertEquals("4x4", size(got[0]));
    }

    @Test
    public void missingImagesSizedUrlsAndTrim() throws Exception {
        ImageView plain = view(), ext = view();
        // The appended x names a file that does not exist, so each view is expected to show the
        // resource passed as its fourth argument.
        ImageLoader.loadImage(plain, path + "x", 0, R.drawable.ic_disable, 10, true);
        loadImage(ext, path + "x", 0, R.drawable.ic_enable, 10, true);
        shown(plain);
        shown(ext);
        assertEquals(R.drawable.ic_disable, shadowOf(plain.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_enable, shadowOf(ext.getDrawable()).getCreatedFromResId());

        List<String> asked = new Vector<>();
        // Port 0 lets the system pick a free port; the handler records each request URI and serves
        // the PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            ex.sendResponseHeaders(200, 0);
            Files.copy(file.toPath(), ex.getResponseBody());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Under hdpi the width 10 becomes 15 (10 x 1.5) and replaces the width=1 already in the
        // query; the second URL has no query and is expected to get width=10 appended.
        loadImage(view(), url + "/a?width=1&x=2", 10);
        ImageLoader.loadImage(view(), url + "/b", 0, 0, 10, false);
        await(() -> asked.size() == 2);
        server.stop(0);
        // The two loads can finish in either order, so the recorded URIs are sorted before
        // comparing.
        asked.sort(null);
        assertEquals(asList("/a?width=15&x=2", "/b?width=10"), asked);

        List<Integer> five = asList(1, 2, 3, 4, 5);
        assertEquals(asList(1, 2, 3), trimList(five, 3));
        // A limit equal to the size returns the same list instance, and a negative limit on an
        // empty list gives an empty list.
        assertSame(five, trimList(five, 5));
        assertEquals(asList(), trimList(asList(), -1));
    }
}
