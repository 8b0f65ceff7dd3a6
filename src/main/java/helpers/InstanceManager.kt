/*
 * Returns the root view of an activity's window, or null when the activity or its window is null.
 */
package helpers

import android.app.Activity
import android.view.View

object InstanceManager {
    @JvmStatic fun getRootView(activity: Activity?): View? = activity?.window?.decorView?.rootView
}
