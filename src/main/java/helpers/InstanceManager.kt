package helpers

import android.app.Activity
import android.view.View
import java.util.Collections

object InstanceManager {
    @JvmStatic fun singletonList(value: Any?): List<Any?> = Collections.singletonList(value)
    @JvmStatic fun getRootView(activity: Activity?): View? = activity?.window?.decorView?.rootView
}
