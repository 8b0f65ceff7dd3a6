/*
 * Sends each analytics event to every registered listener and records, for each event flag, the
 * time that was last sent with it.
 */
package app.dispatch

import android.os.SystemClock
import media.ListenerEvent
import java.util.concurrent.CopyOnWriteArraySet

class ListenerSet : CopyOnWriteArraySet<AnalyticsListener>() {
    fun release() = clear()
}

class AnalyticsCollector {
    @JvmField val listeners = ListenerSet()
    // Last event time sent for each event flag.
    @JvmField val eventTimes = HashMap<Int, Any?>()
    fun currentPeriodEventTime(): Any? = SystemClock.elapsedRealtime()
    fun sendEvent(eventTime: Any?, eventFlag: Int, event: ListenerEvent<AnalyticsListener>) {
        eventTimes[eventFlag] = eventTime
        // CopyOnWriteArraySet iterates over a snapshot, so a listener added or removed during
        // dispatch does not disturb this loop.
        for (listener in listeners) event.invoke(listener)
    }
}
