/*
 * Stateless helpers for the auto-profile Flutter plugin. They shape state, status and payload into
 * maps and wrap them in single-item lists for channel replies. They also find the app's launcher
 * activity by reflection, ask the two native module managers whether they are running, check
 * drawable names and read history launch flags. Every function sits in the companion object and
 * none shares state, so they can be called in any order.
 */
package com.dordatix.autoprofile

import android.content.Context
import android.content.Intent
import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectionModuleManager
import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager
import com.dordatix.autoprofile.utils.AppConstants
import io.flutter.plugin.common.MethodChannel

class PluginUtils {


    companion object {

        /**
         * wrap the [map] with single list item
         */
        fun buildDataResponse(map: HashMap<String, *>): List<Map<String, *>> {
            // The caller's map itself is added, not a copy, so later edits to it show through the
            // returned list.
            val subData: MutableList<Map<String, *>> = mutableListOf()
            subData.add(map)
            return subData
        }

        /**
         * generate auto profile [state],[status] and payload
         */
        fun generateAutoProfileData(
            state: AppConstants.AutoProfileState,
            status: AppConstants.AutoProfileStatus,
            payload: Any?
        ):
                HashMap<String, *> {

            // Enum constants are sent by name, so both overloads give the same string-keyed shape,
            // and a null payload still keeps its key.
            return hashMapOf(
                "state" to state.name,
                "status" to status.name,
                "payload" to payload
            )
        }

        /**
         * generate [launcher] Activity class from context
         */
        fun getMainActivityClass(context: Context): Class<*>? {
            val packageName = context.packageName
            // The launch intent's component names the launcher activity, whose class is then
            // loaded by name; if loading throws ClassNotFoundException the result is null.
            val launchIntent =
                context.packageManager.getLaunchIntentForPackage(packageName)
            val className = launchIntent!!.component!!.className
            var cls: Class<*>? = null
            try {
                cls = Class.forName(className)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
            return cls
        }

        /**
         * check [AutoProfile Service] status
         */
        fun isNativeAutoProfileServiceRunning(): Boolean {
            return AutoProfileDetectionModuleManager.isIsRunning()
        }
        /**
         * check call detection service status
         */
        fun isNativeCallDetectionServiceRunning(): Boolean {
            return CallDetectionModuleManager.isIsRunning()
        }
        fun isValidDrawableResource(context :Context, resourceName: String?, result: MethodChannel.Result, errorCode: String): Boolean {
            if (resourceName != null) {
                // getIdentifier returns 0 when this package has no drawable of that name, so a
                // missing name gives false, and so does a null name.
                val resourceId = context.resources.getIdentifier(resourceName, "drawable", context.packageName)
                if (resourceId == 0) {
                    return false
                }
            } else {
                return false
            }
            return true
        }

        /**
         * check is activity launch by History [Intent] flags
         */
        fun launchedActivityFromHistory(intent: Intent?): Boolean {
            // Infix and binds tighter than ==, so the flags are masked before the comparison: the
            // history bit set among other flags gives true, and a null intent short-circuits to
            // false.
            return intent != null && intent
                .flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
        }
        /**
         * generate auto profile [state],[status] and payload
         */
        fun generateAutoProfileData(state: String, status: String, payload: Any?): HashMap<String, *> {
            return hashMapOf(
                "state" to state,
                "status" to status,
                "payload" to payload
            )
        }

    }
}
