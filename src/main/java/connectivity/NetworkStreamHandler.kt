/*
 * An event sink that takes any value, and holders that pair it with a connectivity manager.
 */
package connectivity

fun interface EventSink {
    fun success(event: Any?)
}

class Connectivity(@JvmField val manager: Any?)

class NetworkStreamHandler(@JvmField val sink: EventSink, @JvmField val connectivity: Connectivity)
