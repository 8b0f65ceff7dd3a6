/*
 * Holds one touch event aimed at the platform view viewId as immutable fields; the pointer
 * property and coordinate lists stay untyped, and both times may be any Number or null.
 */
package app.bridge

class PlatformViewTouch(
    @JvmField val viewId: Int, @JvmField val downTime: Number?, @JvmField val eventTime: Number?, @JvmField val action: Int,
    @JvmField val pointerCount: Int, @JvmField val rawPointerPropertiesList: Any?, @JvmField val rawPointerCoords: Any?,
    @JvmField val metaState: Int, @JvmField val buttonState: Int, @JvmField val xPrecision: Float, @JvmField val yPrecision: Float,
    @JvmField val deviceId: Int, @JvmField val edgeFlags: Int, @JvmField val source: Int, @JvmField val flags: Int,
    @JvmField val motionEventId: Long
)
