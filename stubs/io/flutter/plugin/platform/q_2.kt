// Stand-in for Flutter platform-views internals: the views handler (q_2), its controller (r_2), a flag holder (s_2).
package io.flutter.plugin.platform

import app.bridge.PlatformViewTouch
import io.flutter.embedding.engine.FlutterJNI
import views.CreationRequest

class r_2(@JvmField var e: FlutterJNI? = null)

// Views are their CreationRequests, kept by id; b is the owning r_2.
class q_2(@JvmField var b: Any? = null) {
    @JvmField val views: MutableMap<Int, CreationRequest> = LinkedHashMap()
    @JvmField var focusCleared: Int? = null
    @JvmField var lastTouch: PlatformViewTouch? = null
    private fun held(id: Int) = checkNotNull(views[id]) { "No platform view with id $id" }
    fun d(request: CreationRequest) {
        check(request.viewId !in views) { "Platform view ${request.viewId} already exists" }
        views[request.viewId] = request
    }
    fun l(viewId: Int, direction: Int) {
        held(viewId).direction = direction
    }
    fun e(viewId: Int) {
        held(viewId)
        views.remove(viewId)
    }
    fun b(viewId: Int) {
        held(viewId)
        focusCleared = viewId
    }
    fun i(touch: PlatformViewTouch) {
        held(touch.viewId)
        lastTouch = touch
    }
}

// A posted task turns its flag off through f(false).
class s_2 {
    @JvmField var flag: Boolean? = null
    fun f(flag: Boolean) {
        this.flag = flag
    }
}
