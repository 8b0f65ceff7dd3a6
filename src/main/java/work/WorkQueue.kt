package work

import java.util.ArrayDeque
import java.util.concurrent.Executor

interface WorkQueue

// Hands runnables to executor one at a time, each after the previous one has finished.
class SerialWorkQueue(@JvmField val executor: Executor) : WorkQueue {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null
    @Synchronized fun enqueue(runnable: Runnable) {
        // finally calls next() even if the runnable throws, so one failure never stalls the queue.
        tasks.add(Runnable { try { runnable.run() } finally { next() } })
        // Starts the task only when idle; otherwise the running task's next() picks it up.
        if (active == null) next()
    }
    @Synchronized private fun next() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
