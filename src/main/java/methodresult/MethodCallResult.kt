package methodresult

import app.bridge.ResultSink
import flutterdart.BinaryReply
import flutterplugin.MethodChannel
import messaging.MethodResult

// Kind 2: the result of one incoming call, encoded with the codec of the sink's channel.
class MethodCallResult(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val reply: BinaryReply) : MethodResult {
    /**
     * Read on each reply; an owner that is not a ResultSink throws ClassCastException.
     */
    private val codec get() = ((owner as ResultSink).owner as MethodChannel).codec

    override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

    /**
     * A null reply is how the channel signals notImplemented.
     */
    override fun notImplemented() = reply.reply(null)
}
