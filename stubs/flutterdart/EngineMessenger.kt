// Stand-in for the Flutter engine's side of the messenger: keeps one handler a channel and delivers each send to it.
package flutterdart

import flutterplugin.BinaryMessageHandler
import flutterplugin.BinaryMessenger
import java.nio.ByteBuffer

fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}

class EngineMessenger : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessageHandler>()

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    // A channel with no handler answers with an empty (null) reply.
    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        val handler = handlers[channel]
        if (handler == null) callback?.reply(null) else handler.onMessage(message ?: ByteBuffer.allocate(0), callback ?: BinaryReply {})
    }
}
