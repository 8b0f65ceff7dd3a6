/*
 * A plain holder of four untyped fields; internalQueue defaults to a new, empty ArrayDeque of
 * strings.
 */
package prefs

import java.util.ArrayDeque

class PreferenceQueue(
    @JvmField val sharedPreferences: Any?,
    @JvmField val queueName: Any?,
    @JvmField val itemSeparator: Any?,
    @JvmField val internalQueue: Any? = ArrayDeque<String>()
)
