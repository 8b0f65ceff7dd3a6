package countdown

import com.google.android.gms.tasks.TaskCompletionSource

// Expects `remaining` calls; `done` completes when they have all come.
class Countdown(@JvmField var remaining: Long) {
    @JvmField val lock = Any()
    @JvmField var released = false
    @JvmField var failure: Exception? = null
    @JvmField val done = TaskCompletionSource<Void?>()
    /**
     * Completes done only once; a second setResult throws IllegalStateException.
     */
    fun complete() = done.setResult(null)
}
