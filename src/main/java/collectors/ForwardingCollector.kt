/*
 * Passes each emitted value and its continuation to downstream and returns its result; a null
 * downstream throws NullPointerException.
 */
package collectors

import kotlin.coroutines.Continuation
import flow.FlowCollector

class ForwardingCollector(@JvmField val downstream: FlowCollector?, @JvmField val kind: Int) : FlowCollector {
    override fun emit(value: Any?, continuation: Continuation<*>?): Any? = downstream!!.emit(value, continuation)
}
