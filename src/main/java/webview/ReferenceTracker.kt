/*
 * Holds the state for tracking objects by Long identifier. Strong and weak tables sit alongside a
 * ReferenceQueue for collected objects. The file also declares the types that carry errors, a
 * shared codec and removal results for a messenger-based API. PigeonException keeps its message
 * both as errorMessage and as the Throwable message.
 */
package webview

import android.os.Handler
import android.util.Log
import app.dispatch.TaskDispatcher
import flutterplugin.StandardMessageCodec
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class PigeonException(@JvmField val code: String, @JvmField val errorMessage: String?, @JvmField val details: Any?) : Throwable(errorMessage)

class InstanceManagerApi(@JvmField val messenger: Any?) {
    companion object {
        /**
         * The codec is resolved on first access through the lazy delegate and then reused by every
         * caller.
         */
        @JvmField val codec: Lazy<Any?> = lazy { StandardMessageCodec.INSTANCE }
    }
}

class FinalizationListener(@JvmField val api: Any?)

// Result of removeStrongReference for identifier; kind 0 logs a failure.
class RemovalCallback(@JvmField val kind: Int, @JvmField val identifier: Long) {
    operator fun invoke(result: Result<Any?>) {
        if (kind == 0 && result.isFailure) Log.e("PigeonInstanceManager", "Failed to remove Dart strong reference with identifier: $identifier")
    }
}

// The instance manager's tables; releaseTask (TaskDispatcher kind 5) drops collected instances every clearInterval ms.
class ReferenceTracker(@JvmField val finalizationListener: FinalizationListener, @JvmField val handler: Handler, @JvmField var clearInterval: Long) {
    @JvmField var listenerStopped = false
    @JvmField val referenceQueue = ReferenceQueue<Any>()
    /**
     * The field is typed Any? although it is created as a HashMap from weak reference to
     * identifier, so readers must cast it.
     */
    @JvmField val weakReferencesToIdentifiers: Any? = HashMap<WeakReference<Any>, Long>()
    @JvmField val weakInstances: MutableMap<Long, WeakReference<Any>> = HashMap()
    @JvmField val strongInstances: MutableMap<Long, Any> = HashMap()
    /**
     * This field is declared last so that every table above is already initialized when
     * TaskDispatcher receives this.
     */
    @JvmField val releaseTask: Runnable = TaskDispatcher(this, 5)
}
