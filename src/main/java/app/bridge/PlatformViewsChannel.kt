/*
 * Gives DispatchHandler three more names and holds small records for the platform-views bridge;
 * MapFields stores two int values under two keys of one map.
 */
package app.bridge

typealias ChannelCallHandler = dispatch.DispatchHandler
typealias PlatformViewsHandler = dispatch.DispatchHandler
typealias ChannelHandler = dispatch.DispatchHandler

// Holds the engine's platform-views handler (a q_2) for MultiHandler.onMethodCall.
class PlatformViewsChannel(@JvmField var handler: Any?)

class SentConfiguration(@JvmField val generationNumber: Int)

object MapFields {
    @JvmStatic
    fun putPair(first: Int, map: HashMap<String, Any?>, firstKey: String, second: Int, secondKey: String) {
        // The keys are written in this order, so if firstKey equals secondKey the map keeps
        // second.
        map[firstKey] = first
        map[secondKey] = second
    }
}
