// Stand-in for the Flutter engine's Android embedding (not the real engine): messages go
// in-process by channel name, with no codec.
package io.flutter.embedding.engine.plugins;

import android.content.Context;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.List;

/** The plugins of one engine, attached to it and to its activity. */
public class PluginRegistry {
    private final Context applicationContext;
    private final FlutterEngine engine;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(Context applicationContext, FlutterEngine engine) {
        this.applicationContext = applicationContext;
        this.engine = engine;
    }

    /** Attaches plugin to the engine, and to the activity if one is attached. */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(applicationContext, engine, engine.getDartExecutor()));
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    /** Attaches the activity: already-added ActivityAware plugins now, later ones in add. */
    public void attachToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(binding);
            }
        }
    }
}
