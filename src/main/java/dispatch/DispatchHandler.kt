package dispatch

import app.bridge.MultiHandler
import app.bridge.ResultSink
import flutterplugin.MethodCallHandler
import messaging.MethodCall
import messaging.MethodResult

// The call handler of a channel: hands each call to the handler behind it, its listener when set, else the owner's
// slot (a MultiHandler's target, a ResultSink's payload, or for kind 8 the kind-10 sink's owner). With none, the call
// gets no reply.
class DispatchHandler(@JvmField val owner: Any?, @JvmField val kind: Int) : MethodCallHandler {
    @JvmField
    var listener: Any? = null

    /**
     * The one-argument form uses kind 0, which reads a ResultSink's payload.
     */
    constructor(owner: Any?) : this(owner, 0)

    override fun onMethodCall(call: MethodCall?, result: MethodResult?) {
        // A set listener overrides the owner's slot, whatever the kind.
        val handler = listener ?: when (owner) {
            is MultiHandler -> owner.target
            is ResultSink -> if (kind == 8) owner.owner else owner.payload
            else -> null
        }
        (handler as MethodCallHandler?)?.onMethodCall(call, result)
    }
}

typealias DispatchingCallHandler = DispatchHandler
