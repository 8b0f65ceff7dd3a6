/*
 * Drives MultiCallbackAdapter as a Pigeon reply handler and as a message handler over an
 * in-process EngineMessenger, and checks ReferenceTracker releasing collected instances and a
 * method call result. answer installs a handler that stores the decoded message in got and replies
 * with a; on() calls onMessage with a one-element list and returns the reply list.
 */
package app.dispatch

import android.os.*
import app.bridge.ResultSink
import flutterdart.*
import flutterplugin.*
import methodresult.MethodCallResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.BasicMessageChannel
import webview.*
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.security.PublicKey
import java.security.cert.*

@RunWith(RobolectricTestRunner::class)
class PigeonChannelTest {
    val m = EngineMessenger()
    val h = Handler(Looper.getMainLooper())
    val C = StandardMessageCodec.INSTANCE
    // Starts as "none" so notImplemented can tell a null reply from no reply.
    var got: Any? = "none"

    fun answer(n: String, a: Any?) = m.setMessageHandler(n, object : BinaryMessageHandler {
        override fun onMessage(b: ByteBuffer, r: BinaryReply) { got = C.decodeMessage(b); r.reply(C.encodeMessage(a)) }
    })

    // A certificate whose getEncoded throws t when given and otherwise returns the single byte 1.
    class Cert(val t: Throwable?) : Certificate("") {
        override fun getEncoded() = t?.let { throw it } ?: byteArrayOf(1)
        override fun verify(k: PublicKey) {}
        override fun verify(k: PublicKey, p: String?) {}
        override fun toString() = ""
        override fun getPublicKey() = null
    }

    @Test fun pigeonReply() {
        // Codes 26 and 0 against replies null, a one-element list, a three-element list and a
        // two-element list.
        for (t in listOf(26, 0)) for (a in listOf(null, listOf(null), listOf("c", "m", "d"), listOf("c", "m"))) {
            answer("p", a)
            val f = { BasicMessageChannel(m, "p", C, null).send(0, MultiCallbackAdapter(t)) }
            // Only the two-element reply makes send throw IndexOutOfBoundsException.
            if (a?.size == 2) assertThrows(IndexOutOfBoundsException::class.java, f) else f()
        }
    }

    fun on(t: Int, x: Any): List<*> {
        MultiCallbackAdapter(t).onMessage(listOf(x)) { got = it }
        return got as List<*>
    }

    @Test fun sendToTarget() {
        // Code 27 sends the Message to its target, leaving what 3 queued on h, and replies with
        // [null].
        assertEquals(listOf(listOf(null), true), listOf(on(27, Message.obtain(h, 3)), h.hasMessages(3)))
        // A Message with no target fails, and the reply holds the exception's simple class name.
        assertEquals("NullPointerException", on(27, Message.obtain())[0])
    }

    @Test fun getEncoded() {
        // Code 0 replies with the bytes getEncoded returns.
        assertArrayEquals(byteArrayOf(1), on(0, Cert(null))[0] as ByteArray)
        // A PigeonException comes back as its code, message and details.
        assertEquals(listOf("c", "m", "d"), on(0, Cert(PigeonException("c", "m", "d"))))
        // A CertificateEncodingException is reported as RuntimeException, not under its own class
        // name.
        assertEquals("RuntimeException", on(0, Cert(CertificateEncodingException()))[0])
    }

    @Test fun referenceRelease() {
        val t = ReferenceTracker(FinalizationListener(InstanceManagerApi(m)), h, 9)
        // The other side answers removeStrongReference, and got records the identifier list it was
        // sent.
        answer("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", listOf(null))
        val r = WeakReference(Any(), t.referenceQueue)
        (t.weakReferencesToIdentifiers as MutableMap<Any?, Any?>)[r] = 5L
        t.weakInstances[5L] = r
        t.strongInstances[5L] = 0
        // Identifier 5 is in all three maps; enqueueing acts as if the referent had been
        // collected.
        r.enqueue()
        // The run sends [5], drops 5 from both instance maps and posts releaseTask on h again.
        t.releaseTask.run()
        assertEquals(listOf(5L), got)
        assertTrue(t.weakInstances.isEmpty() && t.strongInstances.isEmpty() && h.hasCallbacks(t.releaseTask))
    }

    @Test fun notImplemented() {
        val c = MethodChannel(m, "n", StandardMethodCodec.INSTANCE, null)
        // Code 13 on a MethodCallResult leaves its callback with null.
        TaskDispatcher(MethodCallResult(2, ResultSink(c, null, 0, false)) { got = it }, 13).run()
        assertNull(got)
    }
}
