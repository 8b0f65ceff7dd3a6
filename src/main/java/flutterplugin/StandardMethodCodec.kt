/*
 * Encodes values, method calls and result envelopes for a Flutter channel in two formats.
 * StandardMessageCodec writes each value as a type byte followed by its payload and reads values
 * back from a little-endian buffer; StandardMethodCodec builds calls and envelopes on its write
 * and read. JSONMethodCodec does the same work with JSON text and unwraps JSONObject and JSONArray
 * into Maps and Lists. Each decoder rejects trailing bytes or a bad shape with
 * IllegalArgumentException, and an error envelope decodes by throwing FlutterException.
 */
package flutterplugin

import messaging.MethodCall
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

// Flutter's standard binary message format (little-endian, doubles aligned to 8 bytes).
class StandardMessageCodec : MessageCodec<Any?> {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }

    /**
     * A null message encodes as a null buffer, not as the null type byte 0.
     */
    override fun encodeMessage(message: Any?): ByteBuffer? = if (message == null) null else encode { write(it, message) }

    override fun decodeMessage(buffer: ByteBuffer?): Any? {
        if (buffer == null) return null
        // order changes the caller's buffer itself, and read advances its position.
        val value = read(buffer.order(ByteOrder.LITTLE_ENDIAN))
        // Any bytes left after one value mean the message is corrupted.
        require(!buffer.hasRemaining()) { "Message corrupted" }
        return value
    }

    fun encode(body: (ByteArrayOutputStream) -> Unit): ByteBuffer {
        val out = ByteArrayOutputStream()
        body(out)
        return ByteBuffer.wrap(out.toByteArray())
    }

    fun write(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            // true and false are matched by value before the number branches, so a Boolean never
            // reaches the Int case.
            true -> out.write(1)
            false -> out.write(2)
            is Int -> { out.write(3); bytes(out, value.toLong(), 4) }
            is Long -> { out.write(4); bytes(out, value, 8) }
            is Double -> {
                out.write(6)
                // Pads with zeros until the stream length is a multiple of 8; after a type byte at
                // offset 0 the size is 1, so 7 zeros follow and the double starts at offset 8.
                while (out.size() % 8 != 0) out.write(0)
                // Writes the raw IEEE bits low byte first.
                bytes(out, value.toRawBits(), 8)
            }
            is String -> { out.write(7); array(out, value.toByteArray()) }
            is ByteArray -> { out.write(8); array(out, value) }
            is List<*> -> { out.write(12); size(out, value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> { out.write(13); size(out, value.size); value.forEach { (k, v) -> write(out, k); write(out, v) } }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * Reads one type byte and dispatches on it; any tag other than 0 to 4, 6 to 8, 12 or 13
     * throws.
     */
    fun read(buffer: ByteBuffer): Any? = when (buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        // Ints and longs are read in the buffer's order, which decodeMessage and the method codec
        // set to little-endian.
        3 -> buffer.int
        4 -> buffer.long
        6 -> {
            // Skips the zero padding that write added, so the double is read from a position that
            // is a multiple of 8.
            while (buffer.position() % 8 != 0) buffer.get()
            buffer.double
        }
        // Both this constructor and toByteArray in write use UTF-8.
        7 -> String(array(buffer))
        8 -> array(buffer)
        12 -> List(size(buffer)) { read(buffer) }
        // Each key is read before its value, in the order write emitted them; a repeated key keeps
        // its last value.
        13 -> HashMap<Any?, Any?>().also { map -> repeat(size(buffer)) { val key = read(buffer); map[key] = read(buffer) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    private fun bytes(out: ByteArrayOutputStream, value: Long, count: Int) {
        // Emits count bytes, low byte first; value 0x0102 with count 2 writes 0x02 then 0x01.
        for (i in 0 until count) out.write((value shr (8 * i)).toInt() and 0xff)
    }

    // Sizes below 254 take one byte, then 254 + 2 bytes, or 255 + 4 bytes.
    private fun size(out: ByteArrayOutputStream, size: Int) = when {
        // For example, 300 is above 253 and fits two bytes, so the stream gets 254 and then 44, 1.
        size < 254 -> out.write(size)
        size <= 0xffff -> { out.write(254); bytes(out, size.toLong(), 2) }
        else -> { out.write(255); bytes(out, size.toLong(), 4) }
    }

    private fun size(buffer: ByteBuffer): Int = when (val first = buffer.get().toInt() and 0xff) {
        // The two size bytes are read as a short and masked, so 65535 does not come back negative.
        254 -> buffer.short.toInt() and 0xffff
        // Four-byte sizes are read as a signed int.
        255 -> buffer.int
        else -> first
    }

    private fun array(out: ByteArrayOutputStream, value: ByteArray) {
        // The length prefix comes first, then the raw bytes.
        size(out, value.size)
        out.write(value)
    }

    /**
     * Allocates the stated size and fills it; a size larger than the remaining bytes throws
     * BufferUnderflowException.
     */
    private fun array(buffer: ByteBuffer) = ByteArray(size(buffer)).also { buffer.get(it) }
}

// A call is the method name then its arguments; an envelope is 0 and the result, or 1, code, message, details
// and, optionally, a stack trace.
class StandardMethodCodec(private val messages: StandardMessageCodec) : MethodCodec {
    companion object {
        @JvmField
        val INSTANCE = StandardMethodCodec(StandardMessageCodec.INSTANCE)
    }

    /**
     * The method name, then the arguments, with no type byte for the call itself.
     */
    override fun encodeMethodCall(call: MethodCall) = messages.encode { messages.write(it, call.method); messages.write(it, call.arguments) }

    override fun decodeMethodCall(buffer: ByteBuffer): MethodCall {
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        val method = messages.read(buffer)
        val arguments = messages.read(buffer)
        // A name that is not a String, or any trailing bytes, is rejected.
        if (method is String && !buffer.hasRemaining()) return MethodCall(method, arguments)
        throw IllegalArgumentException("Method call corrupted")
    }

    /**
     * The raw byte 0 marks success and precedes the typed value.
     */
    override fun encodeSuccessEnvelope(result: Any?) = messages.encode { it.write(0); messages.write(it, result) }

    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) =
        messages.encode { out -> out.write(1); listOf(code, message, details).forEach { messages.write(out, it) } }

    /**
     * c always uses the code "error" and null details and adds the stack trace as a fourth value,
     * which decodeEnvelope reads only when bytes remain.
     */
    override fun c(message: String?, stackTrace: String) =
        messages.encode { out -> out.write(1); listOf("error", message, null, stackTrace).forEach { messages.write(out, it) } }

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        envelope.order(ByteOrder.LITTLE_ENDIAN)
        // The flag is one raw byte, not a typed value.
        val flag = envelope.get().toInt()
        val first = messages.read(envelope)
        // A success envelope must end right after its value; anything else falls through to the
        // error path.
        if (flag == 0 && !envelope.hasRemaining()) return first
        val message = messages.read(envelope)
        val details = messages.read(envelope)
        // An envelope from c has four values, so its stack trace is read here; one from
        // encodeErrorEnvelope ends after details, and the trace is null.
        val stackTrace = if (envelope.hasRemaining()) messages.read(envelope) else null
        // A flag-0 envelope with extra bytes, or any flag other than 1, fails this test and ends
        // in "Envelope corrupted".
        if (flag == 1 && first is String && !envelope.hasRemaining()) throw FlutterException(first, message as String?, details, stackTrace as String?)
        throw IllegalArgumentException("Envelope corrupted")
    }
}

// A call is {"method", "args"}; an envelope is [result] or [code, message, details(, stack trace)].
class JSONMethodCodec : MethodCodec {
    companion object {
        @JvmField
        val INSTANCE = JSONMethodCodec()

        /**
         * toString().toByteArray() gives the JSON text as UTF-8 bytes.
         */
        private fun encode(json: Any) = ByteBuffer.wrap(json.toString().toByteArray())

        /**
         * Reads all remaining bytes as UTF-8 and moves the buffer to its limit.
         */
        private fun text(buffer: ByteBuffer) = String(ByteArray(buffer.remaining()).also { buffer.get(it) })

        /**
         * Converts parsed JSON into plain Kotlin values recursively, and JSONObject.NULL into
         * null, so callers get no org.json types back.
         */
        private fun unwrap(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> value.keys().asSequence().associateWith { unwrap(value.get(it)) }
            is JSONArray -> List(value.length()) { unwrap(value.get(it)) }
            else -> value
        }
    }

    override fun encodeMethodCall(call: MethodCall) =
        encode(JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)))

    override fun decodeMethodCall(buffer: ByteBuffer): MethodCall {
        val json = JSONObject(text(buffer))
        val method = json.get("method")
        // A missing "args" key gives null from opt, and so null arguments.
        if (method is String) return MethodCall(method, unwrap(json.opt("args")))
        throw IllegalArgumentException("Invalid method call: $json")
    }

    /**
     * A one-element array keeps a null or scalar result valid JSON; wrap turns null into
     * JSONObject.NULL.
     */
    override fun encodeSuccessEnvelope(result: Any?) = encode(JSONArray().put(JSONObject.wrap(result)))

    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) =
        encode(JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)))

    /**
     * Matches the standard codec: the code "error", null details, and the stack trace as the
     * fourth element.
     */
    override fun c(message: String?, stackTrace: String) =
        encode(JSONArray().put("error").put(JSONObject.wrap(message)).put(JSONObject.NULL).put(stackTrace))

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val array = JSONArray(text(envelope))
        // One element means success, so [42] decodes to 42.
        if (array.length() == 1) return unwrap(array.get(0))
        // Three or four elements with a String code mean an error; opt(3) gives null when only
        // three are present.
        if (array.length() in 3..4 && array.get(0) is String) {
            throw FlutterException(array.getString(0), unwrap(array.get(1)) as String?, unwrap(array.get(2)), unwrap(array.opt(3)) as String?)
        }
        throw IllegalArgumentException("Invalid envelope: $array")
    }
}
