/*
 * Flutter entry activity; configureFlutterEngine adds the connect feature, auto profile, ringtone,
 * gamification and user profile plugins to the engine so their channels answer Dart.
 */
package com.vallevel.baseline3_flutter

import app.connect.feature.ConnectFeaturePlugin
import app.ringtone.RingtonePlugin
import com.dordatix.autoprofile.AndroidAutoProfilePlugin
import gamification.rbtrewards.plugin.GamificationPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import userprofile.plugin.UserProfilePlugin

/** The app's start: registers every plugin with the engine. */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The connect plugin comes from a getPlugin accessor, while the others are created new
        // each time the engine is configured.
        flutterEngine.plugins.add(ConnectFeaturePlugin.getPlugin())
        flutterEngine.plugins.add(AndroidAutoProfilePlugin())
        flutterEngine.plugins.add(RingtonePlugin())
        flutterEngine.plugins.add(GamificationPlugin())
        flutterEngine.plugins.add(UserProfilePlugin())
    }
}
