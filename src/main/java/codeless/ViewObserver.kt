/*
 * Finds clickable views under a root view and wraps their click listeners, so each click also logs
 * the clicked view's text, the activity name and the root's class. clickableViews walks the tree
 * depth-first and textOf gathers visible text. ClickListener.attach reads the existing listener by
 * reflection so that the wrapper can call it first.
 */
package codeless

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference

class ViewObserver(@JvmField val activityRef: WeakReference<Activity>)

object ViewTraversal {
    @JvmStatic fun clickableViews(rootView: View): List<View> {
        val out = ArrayList<View>()
        if (rootView.isClickable) out.add(rootView)
        // A clickable ViewGroup is listed before its children, so a parent and its child can both
        // appear.
        if (rootView is ViewGroup) for (i in 0 until rootView.childCount) out.addAll(clickableViews(rootView.getChildAt(i)))
        return out
    }
    @JvmStatic fun textOf(view: View): String = when (view) {
        is TextView -> view.text?.toString() ?: ""
        is ViewGroup -> (0 until view.childCount).map { textOf(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        else -> ""
    }
}

object ClickListener {
    private class Logged(val old: View.OnClickListener?, val rootView: View, val activityName: String) : View.OnClickListener {
        override fun onClick(v: View) {
            // The view's original listener runs before the log line is written.
            old?.onClick(v)
            Log.d("ClickListener", "click '" + ViewTraversal.textOf(v) + "' in " + activityName + " (root " + rootView.javaClass.simpleName + ")")
        }
    }
    // Wraps the view's own click listener (read from its hidden ListenerInfo) so clicks still reach it; a view
    // already wrapped keeps its one wrapper.
    @JvmStatic fun attach(view: View, rootView: View, activityName: String) {
        val old = try {
            val info = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(view)
            info.javaClass.getDeclaredField("mOnClickListener").apply { isAccessible = true }.get(info) as View.OnClickListener?
        } catch (e: Exception) { null }
        if (old !is Logged) view.setOnClickListener(Logged(old, rootView, activityName))
    }
}
