/*
 * Declares an RPC client that sends a Bundle and gets back a Task of the reply. Also holds an
 * executor that runs work on the calling thread, and a continuation that turns a reply still
 * holding the messenger key into null.
 */
package cloudmessaging

import android.os.Bundle
import android.os.IBinder
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

class MessengerCompat(@JvmField val binder: IBinder)

interface RpcClient {
    fun sendRequest(request: Bundle): Task<Bundle>
}

object RpcExecutors {
    @JvmField val DIRECT = Executor { it.run() }
}

object RpcContinuations {
    // A response that still asks for the messenger gives null.
    @JvmField val DEFAULT = SuccessContinuation<Bundle, Bundle> { Tasks.forResult(if (it?.containsKey("google.messenger") == true) null else it) }
}
