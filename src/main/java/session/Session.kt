/*
 * Holds a session's idle time in milliseconds and a lazily built SessionConfig that starts
 * unexpired.
 */
package session

class SessionConfig(@JvmField var expired: Boolean = false)

class Session(@JvmField var idleTimeMs: Long = 0, @JvmField val configHolder: Lazy<Any?> = lazy { SessionConfig() })
