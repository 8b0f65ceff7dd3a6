package queue

// A FIFO of QueuedTask; a non-null blocker pauses draining.
class TaskQueue(@JvmField val pending: MutableList<Any?> = ArrayList(), @JvmField var blocker: Any? = null)
