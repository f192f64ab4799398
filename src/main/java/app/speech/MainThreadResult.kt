/*
 * Wraps a MethodChannel.Result so each reply is posted to the main looper and delivered there,
 * which lets code on background threads answer a Flutter call.
 */
package app.speech

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

class MainThreadResult(val result: MethodChannel.Result) : MethodChannel.Result {

    /**
     * Bound to the main looper when constructed, so the wrapper can be created on any thread.
     */
    private val handler  = Handler(Looper.getMainLooper())


    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        handler.post(object :  Runnable{
            override fun run() {
                result.error(errorCode, errorMessage, errorDetails)
            }
        })
    }

    override fun notImplemented() {
        handler.post(object :  Runnable{
            override fun run() {
                result.notImplemented()
            }
        })
    }

    override fun success(value: Any?) {
        handler.post(object :  Runnable{
            override fun run() {
                result.success(value)
            }
        })
    }
}
