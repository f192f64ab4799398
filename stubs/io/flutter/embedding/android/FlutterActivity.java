// Stand-in for the Flutter engine's Android embedding (not the real engine): messages go
// in-process by channel name, with no codec.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/** An activity that owns an engine and attaches itself to the engine's plugins. */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private ActivityPluginBinding activityPluginBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        activityPluginBinding = new ActivityPluginBinding(this);
        flutterEngine.getPlugins().attachToActivity(activityPluginBinding);
        configureFlutterEngine(flutterEngine);
    }

    /** Called once the engine exists; subclasses add their plugins here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        activityPluginBinding.onNewIntent(intent);
    }
}
