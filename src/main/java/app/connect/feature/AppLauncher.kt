/*
 * Looks up the app's own launcher activity class by reflection and tests whether an intent was
 * started from the recent-apps list.
 */
package app.connect.feature

import android.content.ComponentName
import android.content.Context
import android.content.Intent

class AppLauncher {
    companion object {

        fun getLaunchActivityClass(context: Context): Class<*>? {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // Both non-null assertions throw if the package has no launch intent or that intent
            // has no component.
            val className: String = intent!!.component!!.className
            var clz: Class<*>? = null
            try {
                clz = Class.forName(className)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
            return clz
        }

        fun isLaunchedFromHistory(intent: Intent?): Boolean {
            return intent != null && intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
        }
    }
}
