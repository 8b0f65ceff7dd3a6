// Stand-in for the Flutter engine's JNI bridge: reports SurfaceControl use and notes the font-manager prefetch.
package io.flutter.embedding.engine

class FlutterJNI(@JvmField val surfaceControlEnabled: Boolean) {
    @JvmField var fontManagerPrefetched = false
    fun IsSurfaceControlEnabled() = surfaceControlEnabled
    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
