/*
 * Sets payload on ResultSink(messenger, 2) to install a MultiHandler, so an encoded create call
 * sent on the messenger is handled and its view request can be read back by id. MultiHandler(13)
 * collects ground-overlay settings into the OverlayOptions it holds as target. TaskDispatcher code
 * 22 writes the deque into preferences.
 */
package example

import app.bridge.MultiHandler
import app.bridge.PlatformViewsChannel
import app.bridge.ResultSink
import app.dispatch.TaskDispatcher
import com.google.android.gms.maps.model.LatLng
import flutterdart.BinaryReply
import flutterdart.EngineMessenger
import flutterplugin.StandardMethodCodec
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.q_2
import io.flutter.plugin.platform.r_2
import messaging.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import overlay.OverlayOptions
import prefs.PreferenceQueue
import java.util.ArrayDeque

// Runs one platform-views call, builds ground-overlay options and runs one task, printing each result.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The Dart side: a create call on flutter/platform_views_2, answered by the MultiHandler behind the channel.
        val messenger = EngineMessenger()
        val views = q_2(r_2(FlutterJNI(false)))
        // Assigning payload here is what connects the channel to the messenger, so the send below
        // reaches the handler.
        ResultSink(messenger, 2).payload = MultiHandler(PlatformViewsChannel(views))
        val codec = StandardMethodCodec.INSTANCE
        // id 7 is the key the request is stored under in views.
        val call = MethodCall("create", mapOf("id" to 7, "viewType" to "example/map", "direction" to 0))
        messenger.send("flutter/platform_views_2", codec.encodeMethodCall(call), BinaryReply {
            println("create reply: success, result " + codec.decodeEnvelope(it!!))
        })
        // getValue throws if view 7 was not stored, so this also shows the call arrived.
        val request = views.views.getValue(7)
        println("platform-views handler created view ${request.viewId} of type ${request.viewType}")

        val overlay = MultiHandler(13)
        overlay.setPosition(LatLng(52.5, 13.4), 200f, null)
        overlay.setBearing(-30f)
        overlay.setTransparency(0.25f)
        // target holds the options the three setters filled.
        val o = overlay.target as OverlayOptions
        println("overlay: position ${o.position}, width ${o.width}, height ${o.height}, bearing ${o.bearing}, " +
            "transparency ${o.transparency}, anchor ${o.anchorU}/${o.anchorV}, visible ${o.visible}, clickable ${o.clickable}")

        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("example", 0)
        // Each element is written followed by ",", so "queue" ends up as "a,b,".
        TaskDispatcher(PreferenceQueue(preferences, "queue", ",", ArrayDeque(listOf("a", "b"))), 22).run()
        println("task 22 stored queue = " + preferences.getString("queue", null))
    }
}
