/*
 * Wraps one object in `target` and serves many unrelated interfaces through it. Each override
 * casts `target` to the type it needs, so only the methods that match the constructor's object
 * work; the others throw ClassCastException. The constructor picks the role: overlay options with
 * range checks, an id tracker, an event recorder, or a holder of method-channel handlers. The
 * other roles wrap a value passed in: a remote call that sends a parcel, Flow forwarding, trying
 * security providers one by one, query-string building, and routing platform-view channel calls to
 * a handler.
 */
package app.bridge

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.util.Log

import collectors.ForwardingCollector

import com.google.android.gms.common.api.internal.u_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.internal.f_2
import com.google.android.gms.common.internal.v_2
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.TaskCompletionSource

import com.google.crypto.tink.subtle.EngineWrapper

import crypto.ProviderPolicy

import dispatch.DispatchingCallHandler

import events.EventLogger
import events.EventSettings

import flow.Flow
import flow.FlowCollector

import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.q_2
import io.flutter.plugin.platform.r_2

import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.ArrayList
import java.util.Locale

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import logging.EventRecorder

import messaging.JsonMethodCodec
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodChannel
import messaging.MethodResult
import messaging.StandardMethodCodec

import overlay.OverlayImage
import overlay.OverlayOptions

import query.ParameterSink

import remote.ServiceClient
import remote.ServiceProxy

import sink.OverlaySink

import tracking.IdTracker

import transport.BinaryMessenger

import views.CreationRequest

class MultiHandler : MethodCallHandler, ProviderPolicy, ParameterSink, EventLogger, OverlaySink, u_2, Flow {
    /**
     * Set once by a constructor and never replaced here; it stays null for the messenger and
     * no-argument constructors.
     */
    var target: Any? = null

    constructor(value: Any?) {
        target = value
    }

    constructor(context: Context) {
        target = EventRecorder(context, null)
    }

    /**
     * Registers a handler on one named channel and leaves `target` null. 3 uses the JSON codec, 4
     * the standard codec, and any other value, such as 0, goes to the mouse-cursor channel.
     */
    constructor(messenger: BinaryMessenger, i: Int) {
        when (i) {
            3 -> {
                MethodChannel(messenger, "flutter/scribe", JsonMethodCodec.INSTANCE, null).setMethodCallHandler(ChannelCallHandler(this, 1))
            }
            4 -> {
                MethodChannel(messenger, "flutter/spellcheck", StandardMethodCodec.INSTANCE, null).setMethodCallHandler(ChannelCallHandler(this, 2))
            }
            else -> {
                MethodChannel(messenger, "flutter/mousecursor", StandardMethodCodec.INSTANCE, null).setMethodCallHandler(DispatchingCallHandler(this, 29))
            }
        }
    }

    /**
     * 13 builds options that start visible, opaque (transparency 0), anchored at the centre (0.5,
     * 0.5) and not clickable; any other number, such as 0, gets an empty IdTracker.
     */
    constructor(i: Int) {
        when (i) {
            13 -> {
                val options = OverlayOptions()
                options.visible = true
                options.transparency = 0.0f
                options.anchorU = 0.5f
                options.anchorV = 0.5f
                options.clickable = false
                target = options
            }
            else -> target = IdTracker()
        }
    }

    /**
     * Leaves `target` null, so every override that casts it fails until a value is set.
     */
    constructor()

    override fun setZIndex(zIndex: Float) {
        (target as OverlayOptions).zIndex = zIndex
    }

    /**
     * Expects `t` to be a ServiceClient and `u` a TaskCompletionSource; a wrong type throws before
     * any parcel is built.
     */
    override fun accept(t: Any?, u: Any?) {
        val client: f_2 = t as ServiceClient
        val taskCompletionSource = u as TaskCompletionSource<Any?>
        val service: zaa = client.getService() as ServiceProxy
        val data = target as v_2?
        val parcel: Parcel = service.zaa()
        // Writes the wrapped value into the parcel obtained from the service, then sends that
        // parcel with code 1.
        zac.zac(parcel, data)
        service.zad(1, parcel)
        // Completes the task with null once `zad` returns; an exception from the send leaves the
        // task unfinished and propagates.
        taskCompletionSource.setResult(null)
    }

    override fun setTransparency(transparency: Float) {
        val options = target as OverlayOptions
        // Both ends are allowed, so 0.0 and 1.0 pass and 1.01 throws IllegalArgumentException
        // before the options change.
        Preconditions.checkArgument(transparency >= 0.0f && transparency <= 1.0f, "Transparency must be in the range [0..1]")
        options.transparency = transparency
    }

    override fun setAnchor(anchorU: Float, anchorV: Float) {
        val options = target as OverlayOptions
        options.anchorU = anchorU
        options.anchorV = anchorV
    }


    /**
     * Bounds are only accepted while no position is set, because a position and bounds set on the
     * same options would conflict.
     */
    override fun setPositionFromBounds(bounds: LatLngBounds?) {
        val options = target as OverlayOptions
        val latLng = options.position
        // A null position prints as "null", and the message is built even when the check passes.
        Preconditions.checkState(latLng == null, "Position has already been set using position: $latLng")
        options.bounds = bounds
    }

    /**
     * Example: -30 gives -30 + 360 = 330, then 330 % 360 = 330; 725 gives 5 + 360 = 365, then 5.
     */
    override fun setBearing(bearing: Float) {
        // Normalizes the angle into [0, 360)
        (target as OverlayOptions).bearing = ((bearing % 360.0f) + 360.0f) % 360.0f
    }

    override fun collect(collector: FlowCollector?, continuation: Continuation<*>?): Any? {
        val upstream = target as Flow
        val forwarding: FlowCollector = ForwardingCollector(collector, 1)
        val collected: Any? = upstream.collect(forwarding, continuation)
        // Passes the suspension marker through so the caller suspends; any other return means the
        // upstream finished, and this collect reports that as Unit.
        return if (collected === COROUTINE_SUSPENDED) collected else Unit
    }

    override fun setClickable(clickable: Boolean) {
        (target as OverlayOptions).clickable = clickable
    }

    /**
     * Both branches throw if bounds were already set, which keeps position and bounds exclusive in
     * either order.
     */
    override fun setPosition(latLng: LatLng?, width: Float?, height: Float?) {
        val options = target as OverlayOptions
        // Example: width 10 and height 4 store 10 and 4 after both are checked to be non-negative;
        // width 10 with a null height stores height -1.
        if (height != null) {
            val widthValue = width!!
            Preconditions.checkState(options.bounds == null, "Position has already been set using positionFromBounds")
            Preconditions.checkArgument(widthValue >= 0.0f, "Width must be non-negative")
            Preconditions.checkArgument(height >= 0.0f, "Height must be non-negative")
            options.position = latLng
            options.width = widthValue
            options.height = height
        } else {
            val widthValue = width!!
            Preconditions.checkState(options.bounds == null, "Position has already been set using positionFromBounds")
            Preconditions.checkArgument(widthValue >= 0.0f, "Width must be non-negative")
            options.position = latLng
            options.width = widthValue
            options.height = -1.0f
        }
    }

    override fun setImage(image: OverlayImage?) {
        (target as OverlayOptions).image = image
    }

    // Tries each preferred security provider in turn and keeps the first failure as the cause
    override fun getInstance(algorithm: String?): Any? {
        // Providers are tried in a fixed order; names that are not installed are skipped, so the
        // list may have 0 to 3 entries.
        val providers: MutableList<Provider> = ArrayList()
        var i = 0
        while (i < 3) {
            val name: String = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")[i]
            val provider: Provider? = Security.getProvider(name)
            if (provider != null) {
                providers.add(provider)
            }
            ++i
        }
        val size = providers.size
        var firstFailure: Exception? = null
        var j = 0
        while (j < size) {
            val provider = providers[j]
            // The first provider whose lookup succeeds returns at once; a failing one moves on to
            // the next.
            return try {
                (target as EngineWrapper<*>).getInstance(algorithm, provider)
            } catch (e: Exception) {
                if (firstFailure == null) {
                    firstFailure = e
                }
                j++
                continue
            }
        }
        // Reached when every provider failed, or when none was installed; in that second case the
        // cause is null.
        throw GeneralSecurityException("No good Provider found.", firstFailure)
    }

    override fun addParameter(name: String?, value: String) {
        // Form encoding: with name "q" and value "a b&c" the entry is "q=a+b%26c". The name is
        // inserted unencoded.
        val encoded = URLEncoder.encode(value, "UTF-8")
        (target as ArrayList<String>).add(String.format(Locale.US, "%s=%s", name, encoded))
    }

    /**
     * Does nothing, not even calling `result`, while the channel has no handler set.
     */
    override fun onMethodCall(call: MethodCall?, result: MethodResult?) {
        val channel: PlatformViewsChannel = target as PlatformViewsChannel
        val viewsHandler = channel.handler as q_2?
        if (viewsHandler != null) {
            val method = call!!.method
            val arguments = call.arguments
            when (method) {
                "create" -> {
                    val params = arguments as Map<*, *>
                    var wrap: ByteBuffer? = null
                    // "params" is optional; when it is absent the request carries a null buffer.
                    if (params.containsKey("params")) {
                        wrap = ByteBuffer.wrap(params.get("params") as ByteArray)
                    }
                    try {
                        // Only IllegalStateException from the handler is turned into an error
                        // reply; a missing or wrongly typed argument throws from the cast instead.
                        val viewId = params.get("id") as Int
                        val viewType = params.get("viewType") as String?
                        val direction = params.get("direction") as Int
                        val request = CreationRequest(0)
                        request.viewId = viewId
                        request.viewType = viewType
                        request.direction = direction
                        request.params = wrap
                        viewsHandler.d(request)
                        result!!.success(null)
                    } catch (e: IllegalStateException) {
                        // The error reply carries the whole stack trace as its message, under the
                        // code "error".
                        val stackTraceString: String = Log.getStackTraceString(e)
                        result!!.error("error", stackTraceString, null)
                    }
                }
                "setDirection" -> {
                    val params = arguments as Map<*, *>
                    val viewId = params.get("id") as Int
                    val direction = params.get("direction") as Int
                    try {
                        viewsHandler.l(viewId, direction)
                        result!!.success(null)
                    } catch (e2: IllegalStateException) {
                        val stackTraceString: String = Log.getStackTraceString(e2)
                        result!!.error("error", stackTraceString, null)
                    }
                }
                "dispose" -> {
                    // Takes the view id from a map here, while clearFocus receives the bare id as
                    // its argument.
                    val viewId = (arguments as Map<*, *>).get("id") as Int
                    try {
                        viewsHandler.e(viewId)
                        result!!.success(null)
                    } catch (e3: IllegalStateException) {
                        val stackTraceString: String = Log.getStackTraceString(e3)
                        result!!.error("error", stackTraceString, null)
                    }
                }
                "clearFocus" -> {
                    val viewId = arguments as Int
                    try {
                        viewsHandler.b(viewId)
                        result!!.success(null)
                    } catch (e4: IllegalStateException) {
                        val stackTraceString: String = Log.getStackTraceString(e4)
                        result!!.error("error", stackTraceString, null)
                    }
                }
                "touch" -> {
                    // Expects at least 16 entries. Entries 9 and 10 must be Doubles, narrowed to
                    // float, and entry 15 must be non-null and becomes a long.
                    val values = arguments as List<*>
                    val touch = PlatformViewTouch(
                        (values.get(0) as Int),
                        (values.get(1) as Number?),
                        (values.get(2) as Number?),
                        (values.get(3) as Int),
                        (values.get(4) as Int),
                        values.get(5),
                        values.get(6),
                        (values.get(7) as Int),
                        (values.get(8) as Int),
                        (values.get(9) as Double).toFloat(),
                        (values.get(10) as Double).toFloat(),
                        (values.get(11) as Int),
                        (values.get(12) as Int),
                        (values.get(13) as Int),
                        (values.get(14) as Int),
                        (values.get(15) as Number?)!!.toLong()
                    )
                    try {
                        viewsHandler.i(touch)
                        result!!.success(null)
                    } catch (e5: IllegalStateException) {
                        val stackTraceString: String = Log.getStackTraceString(e5)
                        result!!.error("error", stackTraceString, null)
                    }
                }
                "isSurfaceControlEnabled" -> {
                    // Reports false when no FlutterJNI instance is reachable, and always replies
                    // with success, even when no handler method is called.
                    val flutterJNI: FlutterJNI? = (viewsHandler.b as r_2).e
                    result!!.success(if (flutterJNI != null) flutterJNI.IsSurfaceControlEnabled() else false)
                    return
                }
                else -> {
                    // Any unlisted method name answers notImplemented rather than an error.
                    result!!.notImplemented()
                }
            }
        }
    }

    /**
     * Only adds ids; a false `enabled` does nothing and never removes an id already added.
     */
    fun dispatchId(id: Int, enabled: Boolean) {
        val tracker = target as IdTracker
        if (enabled) {
            tracker.add(id)
        }
    }

    /**
     * When logging is disabled the event is dropped, and `target` is not cast at all.
     */
    override fun logEvent(name: String?, bundle: Bundle?) {
        if (EventSettings.isLoggingEnabled()) {
            (target as EventRecorder).record(name, bundle)
        }
    }

    override fun setVisible(visible: Boolean) {
        (target as OverlayOptions).visible = visible
    }
}
