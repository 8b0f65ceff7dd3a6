/*
 * Sends and receives typed messages on one named channel of a BinaryMessenger. Outgoing messages
 * are encoded with the codec, and the optional reply callback receives the decoded answer. A null
 * handler or callback reaches the messenger as null, not as an empty wrapper.
 */
package support

import app.bridge.ResultSink
import app.bridge.SentConfiguration
import flutterdart.BinaryReply
import flutterplugin.BinaryMessenger
import flutterplugin.MessageCodec
import flutterplugin.MessageHandler
import flutterplugin.Reply
import java.util.concurrent.ConcurrentLinkedQueue

class BasicMessageChannel<T>(@JvmField val messenger: BinaryMessenger, @JvmField val name: String, @JvmField val codec: MessageCodec<T>, taskQueue: Any?) {
    // The handler is reached through a kind-7 ResultSink, which decodes each message and encodes the answer.
    fun setMessageHandler(handler: MessageHandler<T>?) =
        messenger.setMessageHandler(name, if (handler == null) null else ResultSink(handler, this, 7, false))

    fun send(message: T, callback: Reply<T>?) =
        messenger.send(name, codec.encodeMessage(message), if (callback == null) null else BinaryReply { callback.reply(codec.decodeMessage(it)) })
}

/**
 * Holds SentConfiguration entries in an unbounded ConcurrentLinkedQueue that several threads can
 * share.
 */
class ConfigurationQueue {
    @JvmField
    val queue = ConcurrentLinkedQueue<SentConfiguration>()
}
