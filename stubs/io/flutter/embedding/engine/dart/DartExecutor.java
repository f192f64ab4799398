// Stand-in for the Flutter engine's Android embedding (not the real engine): messages go
// in-process by channel name, with no codec.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's messenger. Holds the platform handler of each channel; tests and the harness act
 * as the Dart side through invokeFromDart, listenFromDart and a {@link DartReceiver}.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    private DartReceiver dartReceiver;

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Hands a platform-to-Dart call to the Dart receiver; with none, reply gets notImplemented. */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        if (dartReceiver != null) {
            dartReceiver.onPlatformCall(channel, call, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }

    /** Sets who answers platform-to-Dart calls; null removes it. */
    public void setDartReceiver(DartReceiver receiver) {
        dartReceiver = receiver;
    }

    /**
     * Calls the channel's method handler as Dart would. With no handler, reply gets
     * notImplemented; a RuntimeException from the handler becomes error("error", message, null).
     */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            reply.notImplemented();
            return;
        }
        try {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }

    /** Starts listening on the channel's stream handler with sink; returns false if none is set. */
    public boolean listenFromDart(String channel, EventChannel.EventSink sink) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(null, sink);
        return true;
    }

    /** The Dart side's answerer for calls the platform side sends. */
    public interface DartReceiver {
        void onPlatformCall(String channel, MethodCall call, MethodChannel.Result reply);
    }
}
