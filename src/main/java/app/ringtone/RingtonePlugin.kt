/*
 * Flutter plugin that answers calls on one method channel: it reports the current ringtone's
 * content id, builds a preview URL and sets a ringtone. Setup stores the application context and
 * creates the channel. It must run before any call, since both are lateinit fields and reading
 * either earlier throws. Map arguments from Dart are copied into a RingtoneInfo and handed to
 * helper classes. The set outcome also reaches Dart as a separate method invocation on the same
 * channel.
 */
package app.ringtone

import android.content.Context
import app.ringtone.core.url.preview.PreviewURLGeneration
import app.ringtone.core.util.RingtoneSetter
import app.ringtone.core.util.RingToneUtils
import app.ringtone.core.callback.RingtoneCallback
import app.ringtone.core.model.RingtoneInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.LinkedHashMap

class RingtonePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    lateinit var context: Context
    private lateinit var methodChannel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        println("onAttachedToEngine Called")
        val context = flutterPluginBinding.applicationContext
        val binaryMessenger = flutterPluginBinding.binaryMessenger
        setupChannel(context, binaryMessenger, null)
    }


    /**
     * Uses the registrar's messenger when one is given, otherwise the binding's;
     * onAttachedToEngine always passes null.
     */
    fun setupChannel(context: Context, binaryMessenger: BinaryMessenger, registrar: PluginRegistry.Registrar?) {
        this.context = context.applicationContext
        if (registrar != null) {
            methodChannel = MethodChannel(registrar.messenger(), "plugin.baseline/ringtones/method")
        } else {
            methodChannel = MethodChannel(binaryMessenger, "plugin.baseline/ringtones/method")
        }
        methodChannel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the channel field keeps its value until a later
        // setupChannel replaces it.
        methodChannel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "setRingtone") {
            setRingtone(call, result)
        } else if (call.method == "getPreviewURL") {
            getPreviewUrl(call, result)
        } else if (call.method == "getActiveRingTone") {
            getActiveRingtone(call, result)
        } else {
            result.notImplemented()
        }
    }

    fun getActiveRingtone(call: MethodCall, result: MethodChannel.Result) {
        val ringtoneInfo: RingtoneInfo = RingToneUtils.getDefaultSetRT(context)
        if (ringtoneInfo.getContentId() == null) {
            result.success(null)
        } else {
            result.success(ringtoneInfo.getContentId())
        }
    }

    fun getPreviewUrl(call: MethodCall, result: MethodChannel.Result) {
        val arguments: Map<String, Any> = call.arguments()
        // These casts are unchecked, and a missing ringback_content or made_url makes them throw
        // instead of answering the call.
        val ringtoneContent = arguments["ringback_content"] as Map<String, String>
        val madeUrl = arguments["made_url"] as String
        // An absent or null audio_extension gives ".aac"; a non-string value would throw on the
        // cast.
        val audioExtension : String = if (arguments.get("audio_extension") != null) arguments["audio_extension"] as String else ".aac"
        val ringtoneInfo = RingtoneInfo()
        // time_stamps arrives as a decimal string, so "42" becomes 42L; non-numeric text throws
        // NumberFormatException.
        val timeStamp: Long = (arguments["time_stamps"] as String).toLong()
        ringtoneInfo.setContentId(ringtoneContent["content_id"] as String?)
        ringtoneInfo.setMadeContext(ringtoneContent["made_context"] as String?)
        ringtoneInfo.setMadeReferenceId(ringtoneContent["made_reference_id"] as String?)
        ringtoneInfo.setContentName(ringtoneContent["content_name"] as String?)
        // This key is read as album_Name, with a capital N, unlike the other keys.
        ringtoneInfo.setAlbumName(ringtoneContent["album_Name"] as String?)
        ringtoneInfo.setArtistName(ringtoneContent["artist_name"] as String?)
        result.success(PreviewURLGeneration().getPreviewUrl(context, ringtoneInfo, madeUrl, timeStamp, audioExtension))
    }

    fun setRingtone(call: MethodCall, result: MethodChannel.Result) {
        val arguments: Map<String, Any> = call.arguments()
        val ringtoneContent = arguments["ringback_content"] as Map<String, String>
        val ringtoneInfo = RingtoneInfo()
        ringtoneInfo.setContentId(ringtoneContent["content_id"] as String?)
        ringtoneInfo.setContentName(ringtoneContent["content_name"] as String?)
        ringtoneInfo.setDownloadUrl(ringtoneContent["download_url"] as String?)
        // The outcome reaches Dart as a separate setRingtoneSuccessCallback or
        // setRingtoneErrorCallback call; result then answers true or false.
        RingtoneSetter(context).setRingtone(ringtoneInfo, null, object : RingtoneCallback {
            override fun onSuccess(obj: Any?) {
                methodChannel.invokeMethod("setRingtoneSuccessCallback", null)
                // The Dart call stays pending until RingtoneSetter invokes one of these callbacks.
                result.success(true)
            }

            override fun onError(error: String?) {
                // A null error becomes an empty string, so the map sent to Dart always holds a
                // non-null error entry.
                val s = error ?: ""
                val param: MutableMap<String, String> = LinkedHashMap()
                param["error"] = s
                methodChannel.invokeMethod("setRingtoneErrorCallback", param)
                result.success(false)
            }
        })
    }
}
