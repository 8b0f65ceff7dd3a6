/*
 * Declares the setters that configure how a map overlay is drawn and placed. Its position comes
 * either from LatLngBounds or from a LatLng with an optional width and height.
 */
package sink

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import overlay.OverlayImage

interface OverlaySink {
    fun setZIndex(zIndex: Float)
    fun setTransparency(transparency: Float)
    fun setAnchor(anchorU: Float, anchorV: Float)
    fun setPositionFromBounds(bounds: LatLngBounds?)
    fun setBearing(bearing: Float)
    fun setClickable(clickable: Boolean)
    fun setPosition(latLng: LatLng?, width: Float?, height: Float?)
    fun setImage(image: OverlayImage?)
    fun setVisible(visible: Boolean)
}
