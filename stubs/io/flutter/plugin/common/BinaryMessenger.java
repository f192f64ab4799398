// Stand-in for the Flutter engine's Android embedding (not the real engine): messages go
// in-process by channel name, with no codec.
package io.flutter.plugin.common;

/** Carries calls between the platform side and the Dart side, keyed by channel name. */
public interface BinaryMessenger {

    /**
     * Registers the platform handler of a channel: a {@link MethodChannel.MethodCallHandler},
     * an {@link EventChannel.StreamHandler}, or null to clear it.
     */
    void setMessageHandler(String channel, Object handler);

    /** Sends a platform-to-Dart call; reply may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
