/*
 * Serves the Flutter method channel baseline3_user_profile_plugin: attaching creates the channel
 * and makes this object its handler. Only getPlatformVersion is answered, with Android and the
 * release string, and all other methods get notImplemented. The lateinit channel needs
 * onAttachedToEngine to run first.
 */
package userprofile.plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** UserProfilePlugin */
class UserProfilePlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
      channel = MethodChannel(flutterPluginBinding.binaryMessenger, "baseline3_user_profile_plugin")
      channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Detaching removes the handler, so later calls on this channel no longer reach this object.
    channel.setMethodCallHandler(null)
  }
}
