/*
 * Connects the Flutter side of an app to native auto-profile detection and call detection services
 * over one method channel and one event channel. Dart calls enter through onMethodCall, which
 * dispatches by name to private handlers; most of them hand their arguments to
 * NativeConnectorHandler and reply with its result. Detection callbacks run through the two nested
 * handler classes into processAutoProfileDetection or NativeConnectorHandler.processEOCN, and
 * their results go back to Dart through sinkEvent and methodChannel. Intents from the launch in
 * initialize or from onNewIntent are decoded by sendPayloadData. onAttachedToEngine must run first
 * to set context and the channels, and activity must be attached before initialize or before any
 * event is posted to the UI thread.
 */
package com.dordatix.autoprofile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectionModuleManager
import com.dordatix.autoprofile.autoprofiledetection.IAutoDetectStateHandler
import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager
import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler
import com.dordatix.autoprofile.digitalstarrepository.DigitalStarCopyConstants
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider
import com.dordatix.autoprofile.receiver.AutoProfileDetectionReceiver
import com.dordatix.autoprofile.receiver.CallDetectionReceiver
import com.dordatix.autoprofile.utils.AppConstants
import com.dordatix.autoprofile.utils.AppConstants.AutoProfileState
import com.dordatix.autoprofile.utils.AppConstants.AutoProfileStatus
import com.dordatix.autoprofile.utils.NativeConnectorHandler
import com.dordatix.autoprofile.utils.NotificationHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

/** AndroidAutoProfilePlugin */
class AndroidAutoProfilePlugin :
    FlutterPlugin,
    MethodCallHandler,
    PluginRegistry.NewIntentListener,
    EventChannel.StreamHandler,
    ActivityAware {

    /**
     * Becomes true at the end of initialize.
     */
    private var initialized = false
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * Sink of the current Dart listener, set in onListen and cleared in onCancel; while it is
     * null, every sinkEvent?.success call does nothing.
     */
    private var sinkEvent: EventChannel.EventSink? = null
    /**
     * Only takes the icon name passed to initialize when PluginUtils.isValidDrawableResource
     * accepts it; otherwise it keeps its earlier value.
     */
    private var defaultIcon: String? = null

    /**
     * Set from the activity binding or from the registrar; read by initialize, onNewIntent and
     * runOnMainThread, so these need an attached activity.
     */
    private lateinit var activity: Activity
    /**
     * Always the application context, so service, preference and notification calls do not hold on
     * to an activity.
     */
    private lateinit var context: Context
    private var autoDetectNotificationReceiver: BroadcastReceiver? = null

    /**
     * Embedding entry point; passes a null registrar, so the shared overload builds both channels
     * on the binding's messenger.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        println("onAttachedToEngine Called")
        onAttachedToEngine(
            flutterPluginBinding.applicationContext,
            flutterPluginBinding.binaryMessenger,
            null,
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        println("onDetachedFromEngine Called")
        // Clears both handlers so the engine stops routing calls and listen requests to this
        // instance.
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Registering here lets intents delivered to an already running activity, such as
        // notification clicks, reach onNewIntent.
        binding.addOnNewIntentListener(this)
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Empty Do Nothing
    }

    /**
     * Same steps as onAttachedToActivity, because the new binding needs its own listener and may
     * carry a new activity instance.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        binding.addOnNewIntentListener(this)
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        // Empty Do Nothing
    }

    /**
     * Every known name goes to one handler that replies through result; an unknown name gets
     * notImplemented, which Flutter reports on the Dart side as a MissingPluginException.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        println("Native onMethodCall: ${call.method}")

        when (call.method) {
            "initialize" -> {
                initialize(call, result)
            }
            "setAppConfigCallDigitalStarCopy" -> {
                setAppConfigCallDigitalStarCopy(call, result, call.arguments)
            }
            "setAppConfigProfileListIds" -> {
                updateAppConfigProfileListIds(call, result, call.arguments)
            }
            "setAppConfigProfileListIdsWithMap" -> {
                updateAppConfigProfileListIdsWithMap(call, result, call.arguments)
            }
            "startAutoDetection" -> {
                startInternalAutoDetection(call, result)
            }
            "stopAutoDetection" -> {
                stopInternalAutoDetection(call, result)
            }
            "isAutoDetectionRunning" -> {
                isAutoDetectionRunning(call, result)
            }
            "isAutoProfileEnabled" -> {
                isAutoProfileEnabled(call, result, call.arguments)
            }
            "setDigitalStarMinimumGap" -> {
                setDigitalStarMinimumGap(call, result)
            }
            "updateAutoProfileTuneEnableStatus" -> {
                updateAutoProfileTuneEnableStatus(call, result, call.arguments)
            }
            "updateAutoProfileTuneSetStatus" -> {
                updateAutoProfileTuneSetStatus(call, result, call.arguments)
            }
            "resetAllData" -> {
                resetAllData(call, result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Returns true only when sendPayloadData recognised the intent; the intent then also becomes
     * the activity's current intent, and Flutter treats it as consumed.
     */
    override fun onNewIntent(intent: Intent?): Boolean {
        val markHandled = sendPayloadData(intent, true)
        if (markHandled) {
            activity.intent = intent
        }
        return markHandled
    }

    /**
     * Dart has started listening on the event channel; detection results are pushed to this sink
     * from then on.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        println("AndroidAutoProfilePlugin : onListen")
        sinkEvent = events
    }

    override fun onCancel(arguments: Any?) {
        println("AndroidAutoProfilePlugin : onCancel")
        sinkEvent = null
    }

    /**
     * Keeps the icon only if it validates, then replays the launch intent once with sendToEngine
     * false. The replay is skipped when PluginUtils.launchedActivityFromHistory returns true.
     * Replies true in both cases.
     */
    private fun initialize(call: MethodCall, result: Result) {
        val arguments: Map<*, *> = call.arguments()
        val iconPath = arguments["default_icon"] as String?
        if (PluginUtils.isValidDrawableResource(
                context,
                iconPath,
                result,
                "invalid_icon",
            )
        ) {
            defaultIcon = iconPath
        }

        if (!PluginUtils.launchedActivityFromHistory(activity.intent)) {
            sendPayloadData(activity.intent, false)
        }
        initialized = true
        result.success(true)
    }

    private fun resetAllData(call: MethodCall, result: Result) {
        result.success(NativeConnectorHandler.resetAllData(context))
    }

    /**
     * A missing durationInMinutes leaves the stored value untouched, and the reply is true either
     * way.
     */
    private fun setDigitalStarMinimumGap(call: MethodCall, result: Result) {
        val durationInMinutes = call.argument<Int>("durationInMinutes")
        if (durationInMinutes != null) {
            // Stored as a plain minute count, e.g. 30 is written as 30 under
            // "digital_star_minimum_gap".
            SharedPrefProvider.getInstance(context).writeSharedIntValue("digital_star_minimum_gap", durationInMinutes)
        }
        result.success(true)
    }

    private fun updateAppConfigProfileListIds(
        call: MethodCall,
        result: Result,
        arguments: Any?,
    ) {
        result.success(NativeConnectorHandler.updateAppConfigProfileListIds(context, arguments))
    }

    private fun updateAutoProfileTuneEnableStatus(
        call: MethodCall,
        result: Result,
        arguments: Any?,
    ) {
        result.success(NativeConnectorHandler.updateAutoProfileTuneEnableStatus(context, arguments as MutableMap<*, *>))
    }

    private fun updateAutoProfileTuneSetStatus(
        call: MethodCall,
        result: Result,
        arguments: Any?,
    ) {
        result.success(NativeConnectorHandler.updateAutoProfileTuneSetStatus(context, arguments as MutableMap<*, *>))
    }

    private fun updateAppConfigProfileListIdsWithMap(
        call: MethodCall,
        result: Result,
        arguments: Any?,
    ) {
        // Anything that is not a map gets false without calling NativeConnectorHandler.
        if (arguments is Map<*, *>) {
            result.success(NativeConnectorHandler.updateAppConfigProfileListIdsWithMap(context, arguments as MutableMap<*, *>))
        } else {
            result.success(false)
        }
    }

    private fun setAppConfigCallDigitalStarCopy(
        call: MethodCall,
        result: Result,
        arguments: Any?,
    ) {
        result.success(NativeConnectorHandler.updateAppConfigCallDigitalStarCopy(context, arguments))
    }

    private fun isAutoProfileEnabled(
        call: MethodCall,
        result: Result,
        arguments: Any?,
    ) {
        // The argument is used directly as a single string, not as a map.
        result.success(NativeConnectorHandler.isAutoProfileEnabled(context, arguments as String))
    }

    /**
     * The two flags choose which services start. Each service only starts when PluginUtils reports
     * it is not already running, so repeated calls do not start a second copy. The reply is true
     * even when both are skipped.
     */
    private fun startInternalAutoDetection(call: MethodCall, result: Result) {
        val arguments: Map<*, *> = call.arguments()
        val autoDetectProfile = arguments["profile_detection"] as Boolean
        val autoDetectCall = arguments["call_detection"] as Boolean
        // stopInternalAutoDetection removes the stream handler, so it is registered again here
        // before any detection events can flow.
        eventChannel.setStreamHandler(this)

        if (autoDetectProfile && !PluginUtils.isNativeAutoProfileServiceRunning()) {
            // The lambda captures this plugin, so profile events end up in
            // processAutoProfileDetection on this instance.
            val stateHandler =
                AutoDetectStateHandler { state, status ->
                    processAutoProfileDetection(state, status)
                }
            // The package name and receiver class name are passed along with the handler, so the
            // module can target AutoProfileDetectionReceiver.
            AutoProfileDetectionModuleManager.startAutoConnectService(
                context,
                stateHandler,
                context.packageName,
                AutoProfileDetectionReceiver::class.java.name,
            )
        }

        if (autoDetectCall && !PluginUtils.isNativeCallDetectionServiceRunning()) {
            val callDetectionModuleManager = CallDetectionModuleManager(context)
            // Each finished call is forwarded to NativeConnectorHandler.processEOCN with its
            // number and call type.
            val stateHandler =
                AutoDetectCallStateHandler { callerMSISDN, callType ->
                    NativeConnectorHandler.processEOCN(context, callerMSISDN, callType)
                }
            callDetectionModuleManager.startCallDetectionService(
                stateHandler,
                context.packageName,
                CallDetectionReceiver::class.java.name,
            )
        }
        result.success(true)
    }

    private fun isAutoDetectionRunning(call: MethodCall, result: Result) {
        // True if either service is running, so it cannot tell which one is active.
        result.success(PluginUtils.isNativeAutoProfileServiceRunning() ||
            PluginUtils.isNativeCallDetectionServiceRunning())
    }

    private fun stopInternalAutoDetection(call: MethodCall, result: Result) {
        val arguments: Map<*, *> = call.arguments()
        val autoDetectProfile = arguments["profile_detection"] as Boolean
        val autoDetectCall = arguments["call_detection"] as Boolean
        // Removes this plugin as stream handler whichever flags are passed, even when only one
        // service is stopped.
        eventChannel.setStreamHandler(null)

        // Stop Detection of AutoProfile
        if (autoDetectProfile) {
            AutoProfileDetectionModuleManager.stopAutoConnectService(context)
        }
        // Stop Detection of Call
        if (autoDetectCall) {
            CallDetectionModuleManager.stopCallDetectionService(context)
        }
        result.success(true)
    }

    /**
     * Turns each module callback into a fixed (state, status) pair. For example,
     * onRoamingEventReceived gives (ROAMING, ON), onOutOfRoamingEventReceived gives (ROAMING,
     * OFF), and both onSilentEventReceived and onGeneralEventReceived map to SILENT, with ON and
     * OFF respectively.
     */
    class AutoDetectStateHandler(val execOnReceive: (state: AppConstants.AutoProfileState, status: AppConstants.AutoProfileStatus) -> Unit) :
        IAutoDetectStateHandler() {
        override fun onGeneralEventReceived() {
            println("onGeneralEventReceived")
            execOnReceive(AutoProfileState.SILENT, AutoProfileStatus.OFF)
        }

        override fun onLowBatteryEventReceived() {
            println("onLowBatteryEventReceived")
            execOnReceive(AutoProfileState.LOW_BATTERY, AutoProfileStatus.ON)
        }

        override fun onLowBatteryOkayEventReceived() {
            println("onLowBatteryOkayEventReceived")
            execOnReceive(AutoProfileState.LOW_BATTERY, AutoProfileStatus.OFF)
        }

        override fun onOutOfRoamingEventReceived() {
            println("onOutOfRoamingEventReceived")
            execOnReceive(AutoProfileState.ROAMING, AutoProfileStatus.OFF)
        }

        override fun onRoamingEventReceived() {
            println("onRoamingEventReceived")
            execOnReceive(AutoProfileState.ROAMING, AutoProfileStatus.ON)
        }

        override fun onSilentEventReceived() {
            println("onSilentEventReceived")
            execOnReceive(AutoProfileState.SILENT, AutoProfileStatus.ON)
        }
    }

    /**
     * Only the two ended-call callbacks forward anything; started and missed calls are ignored,
     * and a null number is dropped without a call to execOnEnd.
     */
    class AutoDetectCallStateHandler(val execOnEnd: (callerMSISDN: String, callType: String) -> Unit) : ICallStateHandler() {
        override fun onIncomingCallStarted(callerMSISDN: String?) {}

        override fun onIncomingCallEnded(callerMSISDN: String?) {
            callerMSISDN?.let {
                execOnEnd(it, DigitalStarCopyConstants.CALL_TYPE_INCOMING)
            }
        }

        override fun onMissedCall(callerMSISDN: String?) {}

        override fun onOutgoingCallStarted(calledMSISDN: String?) {}

        override fun onOutgoingCallEnded(calledMSISDN: String?) {
            calledMSISDN?.let {
                execOnEnd(it, DigitalStarCopyConstants.CALL_TYPE_OUTGOING)
            }
        }
    }

    /**
     * Posts through the activity, so it depends on activity having been set.
     */
    private fun runOnMainThread(runnable: Runnable) {
        activity.runOnUiThread(runnable)
    }

    private fun invokeMethodOnUiThread(
        methodName: String,
        content: HashMap<String, *>,
        sendToEngine: Boolean = true,
    ) {
        // With sendToEngine, the stream event is sent on the calling thread. The method-channel call
        // is posted to the UI thread, because platform channels must be invoked on the main thread.
        val channel = methodChannel
        // Only the event channel gets the wrapped response from PluginUtils.buildDataResponse,
        // while the method channel receives the raw map.
        if (sendToEngine) sinkEvent?.success(PluginUtils.buildDataResponse(content))
        runOnMainThread(
            Runnable {
                // channel was read into a local before posting, so the runnable uses the channel
                // that was current when it was posted.
                channel.invokeMethod(
                    methodName,
                    content,
                )
            },
        )
    }

    /**
     * Nothing happens unless NativeConnectorHandler.isResponseAllowed approves the pair. The same
     * data map goes to the stream first, then to the notification helper. onAppNotificationShow is
     * sent only for an ON status whose notification was shown. It passes sendToEngine false
     * because the stream already received this data.
     */
    private fun processAutoProfileDetection(
        state: AutoProfileState,
        status: AutoProfileStatus,
    ) {
        if (NativeConnectorHandler.isResponseAllowed(context, state, status)) {
            val data = PluginUtils.generateAutoProfileData(state, status, null)
            sinkEvent?.success(data)
            val showNotification =
                NotificationHelper.handleAutoProfileDetection(
                    context,
                    state,
                    status,
                )
            if (showNotification && status == AutoProfileStatus.ON) {
                invokeMethodOnUiThread("onAppNotificationShow", data, false)
            }
        }
    }

    /**
     * Tries the intent kinds in a fixed order and returns true on the first one it handles. The
     * whole block needs a non-null action, so an intent without an action is never handled, even
     * if it carries a matching deep link.
     */
    private fun sendPayloadData(
        intent: Intent?,
        sendToEngine: Boolean,
    ): Boolean {
        val action = intent?.action
        // Notification Click Event
        if (intent != null && action != null) {
            if ("action_click_notification" == action) {
                // Falls back to 0 when the extra is absent.
                val notificationId = intent.getIntExtra("extra:notification_id", 0)
                val state = intent.getStringExtra("extra:notification_state")
                val status = intent.getStringExtra("extra:notification_status")
                val payload = intent.getStringExtra("extra:notification_payload")

                // sendToEngine only goes into the payload built by
                // PluginUtils.generateAutoProfileData; the call relies on invokeMethodOnUiThread's
                // default, so a click is also pushed to the stream.
                invokeMethodOnUiThread("onAppNotificationClick", PluginUtils.generateAutoProfileData(state!!, status!!, sendToEngine))
                // The clicked notification is removed once the click has been forwarded.
                NotificationHelper.removeAutoProfileNotification(
                    context,
                    notificationId,
                )
                return true
            } else if ("action_eocn_detected" == action) {
                val caller = intent.getStringExtra("caller_msisdn")
                val called = intent.getStringExtra("called_msisdn")
                val callerKey = intent.getStringExtra("caller_msisdn_key")
                val calledKey = intent.getStringExtra("called_msisdn_key")
                val callType = intent.getStringExtra("call_type")
                val contactNameExtra = intent.getStringExtra("contact_name")

                // Every extra is forwarded as is; an absent extra becomes a null value under its
                // key. Only the method channel is used.
                invokeMethodOnUiThread("onDigitalStarCopyDetected",
                    hashMapOf(
                        "caller_msisdn" to caller,
                        "called_msisdn" to called,
                        "caller_msisdn_key" to callerKey,
                        "called_msisdn_key" to calledKey,
                        "call_type" to callType,
                        "contact_name" to contactNameExtra,
                    ),
                    false,
                )
                return true
            // Forward the CleverTap push notification payload to Flutter.
            } else if (intent.hasExtra("wzrk_from") &&
                intent.getStringExtra("wzrk_from") == "CTPushNotificationReceiver"
            ) {
                // If the push marker matches but extras is null, control falls through to the
                // deep-link check below.
                val extras = intent.extras
                if (extras != null) {
                    val keys = extras.keySet()
                    val map = HashMap<String, Any?>()
                    for (key in keys) {
                        // Copies every extra, not only the marker, so Dart receives the complete
                        // push payload keyed by extra name.
                        map[key] = extras[key]
                    }
                    invokeMethodOnUiThread("cleverTapPushClickedPayloadReceived", map, false)
                    return true
                }
            }
            // CleverTap intent action deep link
            if (intent.data != null && intent.data.toString().startsWith("tones://")) {
                val map = HashMap<String, String?>()
                map["deepLink"] = intent.data.toString()
                invokeMethodOnUiThread("cleverTapInAppPayLoadListener", map, false)
                return true
            }
        }
        return false
    }

    /**
     * Common setup for both registration paths. The registrar path also takes the activity from
     * the registrar's active context, while the embedding path waits for onAttachedToActivity.
     * Both paths use the same channel names.
     */
    private fun onAttachedToEngine(
        applicationContext: Context,
        binaryMessenger: BinaryMessenger,
        registrar: PluginRegistry.Registrar?,
    ) {
        // Calls applicationContext again, so an activity context passed in by registerWith still
        // becomes the application context.
        context = applicationContext.applicationContext
        if (registrar != null) {
            activity = registrar.activeContext() as Activity
            methodChannel = MethodChannel(registrar.messenger(), "plugin.baseline/autoprofile/method")
            eventChannel = EventChannel(registrar.messenger(), "plugin.baseline/autoprofile/event")
        } else {
            methodChannel = MethodChannel(binaryMessenger, "plugin.baseline/autoprofile/method")
            eventChannel = EventChannel(binaryMessenger, "plugin.baseline/autoprofile/event")
        }

        methodChannel.setMethodCallHandler(this)
        // Set here so Dart can listen right after attachment, before detection is started.
        eventChannel.setStreamHandler(this)
    }

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            println("registerWith Called")
            val plugin = AndroidAutoProfilePlugin()
            plugin.onAttachedToEngine(
                registrar.context(),
                registrar.messenger(),
                registrar,
            )
        }
    }
}
