package flutterplugin

import app.bridge.ResultSink
import flutterdart.BinaryReply
import messaging.MethodCall
import messaging.MethodResult
import java.nio.ByteBuffer

interface BinaryMessenger {
    /**
     * setMethodCallHandler passes null here to detach a handler.
     */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)
}

interface BinaryMessageHandler {
    fun onMessage(buffer: ByteBuffer, reply: BinaryReply)
}

interface MessageCodec<T> {
    /**
     * A null message may encode as a null buffer, as StandardMessageCodec does.
     */
    fun encodeMessage(message: T): ByteBuffer?
    fun decodeMessage(buffer: ByteBuffer?): T
}

interface MessageHandler<T> {
    fun onMessage(message: T, reply: Reply<T>)
}

fun interface Reply<T> {
    fun reply(message: T)
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall?, result: MethodResult?)
}

interface MethodCodec {
    fun encodeMethodCall(call: MethodCall): ByteBuffer
    fun decodeMethodCall(buffer: ByteBuffer): MethodCall
    /**
     * Builds the reply for a call that succeeded; result may be null.
     */
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer
    /**
     * code is required; message and details may be null.
     */
    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer

    // An "error" envelope carrying the message and the stack trace.
    fun c(message: String?, stackTrace: String): ByteBuffer

    // The success value, or a FlutterException for an error envelope.
    fun decodeEnvelope(envelope: ByteBuffer): Any?
}

/**
 * Thrown by decodeEnvelope for an error reply; stacktrace is null when the envelope carried none.
 */
class FlutterException(@JvmField val code: String, message: String?, @JvmField val details: Any?, @JvmField val stacktrace: String?) :
    RuntimeException(message)

class MethodChannel(@JvmField val messenger: BinaryMessenger, @JvmField val name: String, @JvmField val codec: MethodCodec, taskQueue: Any?) {
    // The handler is reached through a ResultSink whose kind (0) onMessage reads as a method channel.
    fun setMethodCallHandler(handler: MethodCallHandler?) =
        messenger.setMessageHandler(name, if (handler == null) null else ResultSink(this, handler, 0, false))
}
