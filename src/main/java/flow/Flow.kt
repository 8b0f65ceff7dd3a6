/*
 * Minimal flow interfaces: a flow pushes values into a collector, and each call takes a
 * continuation.
 */
package flow

import kotlin.coroutines.Continuation

interface Flow {
    fun collect(collector: FlowCollector?, continuation: Continuation<*>?): Any?
}

interface FlowCollector {
    fun emit(value: Any?, continuation: Continuation<*>?): Any?
}
