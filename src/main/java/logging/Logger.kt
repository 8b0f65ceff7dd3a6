/*
 * Logs debug and warning messages under one tag; instance is a shared logger with a fixed tag.
 */
package logging

import android.util.Log

class Logger(@JvmField val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun warn(message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }

    companion object {
        @JvmField
        val instance = Logger("FirebaseCrashlytics")
    }
}
