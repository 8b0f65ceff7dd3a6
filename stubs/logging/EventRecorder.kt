// Stand-in for an analytics app-events logger: keeps each recorded event with its parameters.
package logging

import android.content.Context
import android.os.Bundle

class EventRecorder(@JvmField val context: Context, @JvmField val applicationId: String?) {
    @JvmField val events: MutableList<Pair<String?, Bundle?>> = ArrayList()
    fun record(name: String?, bundle: Bundle?) {
        events.add(name to bundle)
    }
}
