/*
 * An action applied to one listener, and a holder for a timeout in milliseconds.
 */
package media

fun interface ListenerEvent<T> {
    fun invoke(listener: T)
}

class TimeoutPolicy(@JvmField val timeoutMs: Long)
