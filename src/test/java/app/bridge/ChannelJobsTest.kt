/*
 * Robolectric tests that drive Flutter method and message channels through an in-process
 * EngineMessenger. Each test encodes a call, sends it on a flutter/ channel name and checks the
 * decoded reply. Handlers are attached through ResultSink, MultiHandler and ChannelHandler, and
 * their kind numbers decide which channel each one registers on. The echo owner answers with its
 * arguments, or throws for method x. The tests therefore check both value round-trips and how
 * exceptions come back as error envelopes.
 */
package app.bridge

import engine.ComponentOwner
import flutterdart.EngineMessenger
import flutterplugin.*
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.*
import messaging.MethodCall
import messaging.MethodResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import support.*

@RunWith(RobolectricTestRunner::class)
class ChannelJobsTest {
    val m = EngineMessenger()
    val S = StandardMethodCodec.INSTANCE
    val J = JSONMethodCodec.INSTANCE
    val P = "platform_views_2"
    // Covers null, both booleans, an int, a long beyond 32 bits, a double, a string, a list and a
    // map, so each codec's type round-trip is exercised.
    val v = listOf(null, true, false, 1, 1L shl 40, 1.5, "s", listOf(2), mapOf("k" to 3))
    val echo = object : ComponentOwner {
        override fun onMethodCall(c: MethodCall?, r: MethodResult?) =
            if (c!!.method == "x") throw IllegalStateException("x") else r!!.success(c.arguments)
    }

    // Decoded reply; "none": no reply, "ni": notImplemented.
    fun call(ch: String, n: String, a: Any? = null, c: MethodCodec = S): Any? {
        var r: Any? = "none"
        m.send("flutter/$ch", c.encodeMethodCall(MethodCall(n, a))) {
            // decodeEnvelope throws FlutterException for an error envelope; catching it returns
            // the exception as the value, so callers can inspect its code and message.
            r = if (it == null) "ni" else try { c.decodeEnvelope(it) } catch (e: FlutterException) { e }
        }
        return r
    }

    fun echoes(ch: String, c: MethodCodec = S) {
        // The byte array is appended separately because arrays compare by identity, so its
        // contents are checked on their own below.
        val r = call(ch, "m", v + byteArrayOf(4), c) as List<*>
        assertEquals(v, r.dropLast(1))
        // If the last element comes back as something other than a ByteArray, it is compared as it
        // is, so a list [4] also passes.
        assertEquals(listOf(4), (r.last() as? ByteArray)?.map { it.toInt() } ?: r.last())
        val e = call(ch, "x", 0, c) as FlutterException
        // An exception thrown by the handler arrives as code "error" with its message, and the
        // stack trace text names IllegalStateException.
        assertEquals(listOf("error", "x", true), listOf(e.code, e.message, "IllegalState" in e.stacktrace!!))
    }

    @Test fun platformViews2() {
        val h = PlatformViewsChannel(null)
        // Until a handler is set on h, calls get no reply at all.
        ResultSink(m, 2).payload = MultiHandler(h)
        assertEquals("none", call(P, "x"))
        val q = q_2(r_2(FlutterJNI(true)))
        h.handler = q
        // Once a handler is set, an unknown method gets notImplemented, which the sender sees as a
        // null reply.
        assertEquals("ni", call(P, "x"))
        val c = mapOf("id" to 7, "direction" to 0)
        val d = c + ("id" to 8)
        // Sixteen touch values are all 7 except indexes 9 and 10, which are 1.5, so the checks
        // below read motionEventId 7 and xPrecision 1.5.
        val t = List(16) { if (it in 9..10) 1.5 else 7 }
        // Every handled call replies null except isSurfaceControlEnabled, which returns true.
        assertEquals(listOf(null, null, null, null, null, true), listOf(
            call(P, "create", c + mapOf("viewType" to "t", "params" to byteArrayOf(5))), call(P, "create", d),
            call(P, "setDirection", c + ("direction" to 1)), call(P, "clearFocus", 7), call(P, "touch", t), call(P, "isSurfaceControlEnabled")))
        val w = q.views[7]!!
        // View 7 keeps viewType t, first parameter byte 5 and direction 1 from setDirection; view
        // 8 was created without params.
        assertEquals(listOf("t", 5.toByte(), null, 1, 7, 7L, 1.5f), listOf(w.viewType, w.params!![0], q.views[8]!!.params,
            w.direction, q.focusCleared, q.lastTouch!!.motionEventId, q.lastTouch!!.xPrecision))
        // dispose on view 7 succeeds once, and afterwards every call listed below fails.
        assertNull(call(P, "dispose", c))
        for ((n, a) in listOf("create" to d, "setDirection" to c, "dispose" to c, "clearFocus" to 7, "touch" to t)) {
            val e = call(P, n, a) as FlutterException
            // For these failures the details sit in the message and the stack trace is null,
            // unlike the echo errors.
            assertEquals(listOf("error", null, true), listOf(e.code, e.stacktrace, "IllegalState" in e.message!!))
        }
    }

    @Test fun channels() {
        // Each MultiHandler built on m with a kind registers on one channel, and setting target
        // later is enough for calls to reach echo.
        val s = MultiHandler(m, 3)
        assertEquals("none", call("scribe", "m", null, J))
        s.target = echo
        echoes("scribe", J)
        MultiHandler(m, 4).target = echo
        echoes("spellcheck")
        MultiHandler(m, 0).target = echo
        echoes("mousecursor")
        ResultSink(m, 1).payload = echo
        echoes("platform_views")
        ResultSink(m, 4).payload = echo
        echoes("textinput", J)
        // Passing a PackageManager instead of a kind selects the processtext channel.
        ResultSink(m, RuntimeEnvironment.getApplication().packageManager).payload = echo
        echoes("processtext")
        val h = ChannelHandler(null)
        // h is registered directly as the method handler on platform_views_2, and ResultSink then
        // links echo to it.
        MethodChannel(m, "flutter/$P", S, null).setMethodCallHandler(h)
        ResultSink(echo, h)
        echoes(P)
    }

    @Test fun basicMessages() {
        val ch = BasicMessageChannel(m, "b", StandardMessageCodec.INSTANCE, null)
        ch.setMessageHandler(object : MessageHandler<Any?> {
            override fun onMessage(x: Any?, r: Reply<Any?>) = if (x == 0) throw IllegalStateException() else r.reply(x)
        })
        var got: Any? = null
        ch.send(v) { got = it }
        assertEquals(v, got)
        ch.send(0) { got = it }
        // A handler that throws yields a null reply, so got is overwritten with null.
        assertNull(got)
        val s = SentConfiguration(1)
        val c = ConfigurationQueue().apply { queue.add(s) }
        // The kind-3 ResultSink takes the reply for configuration s and removes s from c's queue.
        ch.send(1, ResultSink(s, c, 3, false))
        assertTrue(c.queue.isEmpty())
    }
}
