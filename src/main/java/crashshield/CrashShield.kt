/*
 * Remembers objects that have crashed in a synchronized set, so callers can check isObjectCrashing
 * before running them again; nothing here removes an entry.
 */
package crashshield

import android.util.Log
import java.util.Collections

object CrashShield {
    private val crashing = Collections.synchronizedSet(HashSet<Any>())
    @JvmStatic fun isObjectCrashing(o: Any) = o in crashing
    @JvmStatic fun handleThrowable(e: Throwable, o: Any) {
        crashing.add(o)
        Log.e("CrashShield", "disabled after a crash: $o", e)
    }
}
