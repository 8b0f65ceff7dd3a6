package events

import android.os.Bundle

interface EventLogger {
    /**
     * Both the name and the bundle may be null.
     */
    fun logEvent(name: String?, bundle: Bundle?)
}

object EventSettings {
    // Off until the host switches it on.
    @JvmField var loggingEnabled = false
    @JvmStatic fun isLoggingEnabled() = loggingEnabled
}
