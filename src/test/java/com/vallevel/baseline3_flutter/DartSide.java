package com.vallevel.baseline3_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Dart side of the app under Robolectric: starts MainActivity, calls the plugins' methods,
 * answers and records the calls that the plugins make to Dart, and records their events. Like the
 * device, it runs the services that the app starts and hands intents for MainActivity to it.
 */
public class DartSide implements DartExecutor.DartReceiver {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;
    /** "channel method arguments" of every call that the plugins made to Dart. */
    public final List<String> calls = new ArrayList<>();
    /** Every event sent on a channel that Dart listens to. */
    public final List<Object> events = new ArrayList<>();
    /** Dart's answers to the plugins' calls, by method; other methods are not implemented. */
    public final Map<String, Object> answers = new HashMap<>();
    /** Activities other than MainActivity that the app started. */
    public final List<Intent> startedActivities = new ArrayList<>();

    public DartSide() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        dart.setDartReceiver(this);
    }

    /**
     * Calls a method as Dart does and waits for its reply: its value, "error: message" or
     * "notImplemented".
     */
    public Object call(String channel, String method, Object arguments) {
        final Object[] reply = {"no reply"};
        dart.invokeFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error: " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        for (int i = 0; i < 30 && (i == 0 || "no reply".equals(reply[0])); i++) settle();
        return reply[0];
    }

    public boolean listen(String channel) {
        return dart.listenFromDart(channel, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add("error: " + errorMessage);
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    @Override
    public void onPlatformCall(String channel, MethodCall call, MethodChannel.Result reply) {
        calls.add(channel + " " + call.method + " " + call.arguments);
        if (reply == null) {
            return;
        }
        if (answers.containsKey(call.method)) {
            reply.success(answers.get(call.method));
        } else {
            reply.notImplemented();
        }
    }

    /**
     * Runs what the plugins posted to the main thread, the services and MainActivity intents they
     * started, giving their background threads time to finish.
     */
    @SuppressWarnings("unchecked")
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    controller.newIntent(intent);
                } else {
                    startedActivities.add(intent);
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                try {
                    Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    Robolectric.buildService(service, intent).create().startCommand(0, i + 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
