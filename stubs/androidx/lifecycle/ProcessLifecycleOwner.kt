// Stand-in for androidx lifecycle-process's ProcessLifecycleOwner: the process-wide lifecycle and its activity counters.
package androidx.lifecycle

/**
 * Public constructor, unlike androidx, whose is private.
 */
class ProcessLifecycleOwner : LifecycleOwner {
    @JvmField val registry = LifecycleRegistry(this)
    @JvmField var resumedCounter = 0
    @JvmField var startedCounter = 0
    @JvmField var pauseSent = true
    @JvmField var stopSent = true
    override fun getLifecycle(): Lifecycle = registry
}
