/*
 * Robolectric tests for MultiHandler, whose constructor argument decides the role it plays. The
 * roles tested are an overlay options builder, a binder service caller, a flow forwarder, a
 * provider selector for crypto engines, a query parameter writer, an id tracker and an event
 * recorder. The helper no runs a block and asserts the message of the exception it throws, or null
 * when nothing is thrown.
 */
package app.bridge

import android.os.*
import com.google.android.gms.maps.model.*
import events.EventSettings
import flow.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import overlay.*
import remote.*
import java.security.*
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@RunWith(RobolectricTestRunner::class)
class MultiHandlerTest {
    private fun no(m: String, f: () -> Unit) = assertEquals(m, runCatching(f).exceptionOrNull()?.message)

    @Test fun overlayOptions() {
        val ll = LatLng(1.0, 2.0)
        val bb = LatLngBounds(ll, ll)
        val h = MultiHandler(13)
        val o = h.target as OverlayOptions
        val img = OverlayImage(null)
        val f = { listOf(o.visible, o.transparency, o.anchorU, o.anchorV, o.clickable, o.zIndex, o.image, o.position, o.width, o.height) }
        // By default the overlay is visible, fully opaque and not clickable, with a centered
        // anchor, no image, no position and zero size.
        assertEquals(listOf(true, 0f, .5f, .5f, false, 0f, null, null, 0f, 0f), f())
        h.setZIndex(2f); h.setTransparency(1f); h.setAnchor(0f, 1f); h.setClickable(true); h.setVisible(false); h.setImage(img)
        h.setPosition(ll, 5f, 6f)
        assertEquals(listOf(false, 1f, 0f, 1f, true, 2f, img, ll, 5f, 6f), f())
        h.setPosition(ll, 7f, null)
        // A null height is stored as -1.
        assertEquals(-1f, o.height, 0f)
        // Bearings are normalized into [0, 360): -30 becomes 330, 725 becomes 5 and 360 becomes 0.
        assertEquals(listOf(330f, 5f, 0f), listOf(-30f, 725f, 360f).map { h.setBearing(it); o.bearing })
        no("Transparency must be in the range [0..1]") { h.setTransparency(-1f) }
        no("Width must be non-negative") { h.setPosition(ll, -1f, null) }
        no("Height must be non-negative") { h.setPosition(ll, 1f, -1f) }
        // Once a position is set from a point, bounds cannot replace it, and h2 shows that the
        // reverse also holds.
        no("Position has already been set using position: $ll") { h.setPositionFromBounds(bb) }
        val h2 = MultiHandler(13).apply { setPositionFromBounds(bb) }
        no("Position has already been set using positionFromBounds") { h2.setPosition(ll, 1f, 1f) }
    }

    @Test fun accept() {
        var x = ""
        val b = object : Binder() {
            override fun onTransact(c: Int, d: Parcel, r: Parcel?, f: Int) =
                true.also { d.enforceInterface("s"); x = "$c $f ${d.readInt()} ${d.readInt()}" }
        }
        val t = com.google.android.gms.tasks.TaskCompletionSource<Any?>()
        MultiHandler(com.google.android.gms.common.internal.v_2(42)).accept(ServiceClient(ServiceProxy(b, "s")), t)
        assertEquals("1 1 1 42", x)
        // accept completes t with a null result.
        assertNull(t.task.result)
    }

    @Test fun collect() {
        var got: Any? = null
        var ret: Any? = 0
        val down = object : FlowCollector { override fun emit(v: Any?, c: Continuation<*>?) = v.also { got = v } }
        val h = MultiHandler(object : Flow {
            override fun collect(f: FlowCollector?, c: Continuation<*>?) = ret.also { f!!.emit(1, c) }
        })
        // A non-suspended upstream result makes collect return Unit, while COROUTINE_SUSPENDED is
        // passed through unchanged.
        assertSame(Unit, h.collect(down, null))
        assertEquals(1, got)
        ret = COROUTINE_SUSPENDED
        assertSame(ret, h.collect(down, null))
    }

    @Test fun getInstance() {
        val n = listOf("AndroidOpenSSL", "GmsCore_OpenSSL")
        var ok = n.take(1)
        val h = MultiHandler(object : com.google.crypto.tink.subtle.EngineWrapper<String> {
            // Only providers named in ok succeed; any other provider throws an exception carrying
            // its own name.
            override fun getInstance(a: String?, p: Provider?): String = if (p!!.name !in ok) throw Exception(p.name) else p.name + a
        })
        n.forEach { Security.addProvider(object : Provider(it, "1", "") {}) }
        try {
            // The first provider that works is used, and the algorithm is appended to its name.
            assertEquals(n[0] + "A", h.getInstance("A"))
            ok = listOf()
            val e = assertThrows(GeneralSecurityException::class.java) { h.getInstance("A") }
            // With no provider accepted, GeneralSecurityException wraps the failure from the last
            // provider tried.
            assertEquals(listOf("No good Provider found.", n[1]), listOf(e.message, e.cause!!.message))
        } finally { n.forEach { Security.removeProvider(it) } }
    }

    @Test fun addParameter() {
        val l = arrayListOf<String>()
        MultiHandler(l).addParameter("q", "a b")
        // Name and value are form-encoded, so the space becomes +.
        assertEquals(listOf("q=a+b"), l)
    }

    @Test fun dispatchId() {
        val h = MultiHandler(0)
        // Only ids dispatched with true are added.
        h.dispatchId(1, true); h.dispatchId(2, false)
        assertEquals(setOf(1), (h.target as tracking.IdTracker).ids)
    }

    @Test fun logEvent() {
        val h = MultiHandler(RuntimeEnvironment.getApplication())
        val b = Bundle()
        val was = EventSettings.loggingEnabled
        EventSettings.loggingEnabled = false; h.logEvent("off", b)
        EventSettings.loggingEnabled = true; h.logEvent("on", b)
        EventSettings.loggingEnabled = was
        // Events are recorded only while EventSettings.loggingEnabled is true, so "off" is
        // missing.
        assertEquals(listOf("on" to b), (h.target as logging.EventRecorder).events)
    }
}
