/*
 * Holds one process-wide AtomicBoolean, initially false, that any thread can read and set
 * atomically.
 */
package tracking

import java.util.concurrent.atomic.AtomicBoolean

object FlagController {
    @JvmField
    val enabled = AtomicBoolean()
}
