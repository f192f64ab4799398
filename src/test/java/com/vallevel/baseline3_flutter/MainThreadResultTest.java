/*
 * Checks that a MainThreadResult created and called on a worker thread passes success, error and
 * notImplemented to the wrapped result only on the main looper, in call order.
 */
package com.vallevel.baseline3_flutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.speech.MainThreadResult;
import io.flutter.plugin.common.MethodChannel;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadResultTest {
    private final List<String> got = new Vector<>();

    private void add(Object answer) {
        // Each entry records whether the answer arrived on the main thread.
        got.add(Looper.getMainLooper().isCurrentThread() + " " + answer);
    }

    @Test
    public void answersReachTheResultOnTheMainThread() throws Exception {
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) {
                add(value);
            }

            public void error(String code, String message, Object details) {
                add(code + message + details);
            }

            public void notImplemented() {
                add("-");
            }
        };
        Thread t = new Thread(() -> {
            MainThreadResult answer = new MainThreadResult(result);
            answer.success(1);
            answer.error("c", "m", "d");
            answer.notImplemented();
        });
        t.start();
        t.join();
        // The answers are posted, not run directly: the paused Robolectric main looper has
        // delivered nothing yet even though the worker has finished.
        assertEquals(List.of(), got);
        shadowOf(Looper.getMainLooper()).idle();
        // Error arguments are concatenated by the handler, so c, m and d read as cmd.
        assertEquals(List.of("true 1", "true cmd", "true -"), got);
    }
}
