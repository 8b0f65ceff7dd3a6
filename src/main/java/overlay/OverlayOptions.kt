/*
 * Mutable settings for a map image overlay: position or bounds, size, anchor, bearing,
 * transparency, z-order, visibility and clickability, plus the bitmap to show. Each field starts
 * as null, zero or false.
 */
package overlay

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class OverlayOptions {
    @JvmField var visible = false
    @JvmField var transparency = 0f
    @JvmField var anchorU = 0f
    @JvmField var anchorV = 0f
    @JvmField var clickable = false
    @JvmField var zIndex = 0f
    @JvmField var bearing = 0f
    @JvmField var position: LatLng? = null
    @JvmField var bounds: LatLngBounds? = null
    @JvmField var width = 0f
    @JvmField var height = 0f
    @JvmField var image: OverlayImage? = null
}

class OverlayImage(@JvmField val bitmap: Bitmap?)
