// Stand-in for androidx.core's ContextCompat: starts an activity with options.
package corecontent

import android.content.Context
import android.content.Intent
import android.os.Bundle

object ContextCompat {
    @JvmStatic fun startActivity(context: Context, intent: Intent, options: Bundle?) = context.startActivity(intent, options)
}
