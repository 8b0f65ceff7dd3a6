package services

import android.content.Intent
import android.graphics.Typeface
import com.google.android.gms.tasks.TaskCompletionSource
import flutterplugin.BinaryMessenger
import flutterplugin.MessageCodec
import flutterplugin.Reply
import support.BasicMessageChannel
import work.WorkQueue
import java.util.concurrent.ConcurrentLinkedQueue

// One class in three roles: a message channel (4 args), the emoji metadata repo (typeface, metadata),
// and a holder of queued work run on its executor (executor).
class EmojiMetadataRepo private constructor(
    @JvmField val channel: BasicMessageChannel<Any?>?,
    @JvmField val typeface: Typeface?,
    @JvmField val metadata: Any?,
    @JvmField val executor: Any?
) {
    /**
     * A concurrent queue, so producers can add work without a lock while it is drained.
     */
    @JvmField val queued = ConcurrentLinkedQueue<Runnable>()
    constructor(messenger: Any?, name: String, codec: Any?, taskQueue: Any?) :
        this(BasicMessageChannel(messenger as BinaryMessenger, name, codec as MessageCodec<Any?>, taskQueue), null, null, null)
    constructor(typeface: Typeface, metadata: Any?) : this(null, typeface, metadata, null)
    constructor(executor: WorkQueue) : this(null, null, null, executor)
    /**
     * Works only on an instance built with the channel constructor; on any other, channel!! throws
     * NullPointerException.
     */
    fun send(message: Any?, reply: Any?) = channel!!.send(message, reply as Reply<Any?>?)
}

class ServiceIntentTask(@JvmField val intent: Intent, @JvmField val completion: TaskCompletionSource<Void?> = TaskCompletionSource())

// Kind 8: runs the target repo's queued work, in order.
class TaskRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        // Kinds other than 8 do nothing.
        if (kind == 8) {
            val queued = (target as EmojiMetadataRepo).queued
            // Polls until the queue is empty, so work added during the drain also runs in this
            // pass.
            while (true) (queued.poll() ?: break).run()
        }
    }
}
