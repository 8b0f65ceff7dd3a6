// Stand-in for androidx CardView: a FrameLayout with content padding c and shadow padding d.
package androidx.cardview.widget

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout

class CardView(context: Context) : FrameLayout(context) {
    @JvmField val c = Rect()
    @JvmField val d = Rect()

    companion object {
        // The FrameLayout's own padding, read back through getPaddingLeft() etc.
        @JvmStatic
        fun a(view: CardView, left: Int, top: Int, right: Int, bottom: Int) = view.setPadding(left, top, right, bottom)
    }
}
