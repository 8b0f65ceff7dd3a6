// Stand-in for androidx.browser's CustomTabsIntent.Builder and CustomTabsIntent.
package customtabs

import android.content.Intent
import android.os.Bundle

class CustomTabsIntent(@JvmField val intent: Intent, @JvmField val startAnimationBundle: Bundle?)

// A VIEW intent carrying the (empty) session extra; no start animation is set.
class CustomTabsIntentBuilder {
    fun build() = CustomTabsIntent(Intent(Intent.ACTION_VIEW).putExtras(Bundle().apply { putBinder("android.support.customtabs.extra.SESSION", null) }), null)
}
