package audiocontext

import android.content.Context
import android.media.AudioAttributes

// Equal settings build equal AudioAttributes, so they can key a map.
class AudioContext(@JvmField val usage: Int, @JvmField val contentType: Int, @JvmField val stayAwake: Boolean) {
    /**
     * Each call builds a new AudioAttributes; stayAwake is not part of it.
     */
    fun buildAttributes(): AudioAttributes = AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build()
}

// The plugin object: its log and its Android context.
interface LogHandler {
    val context: Context
    fun handleLog(message: String)
}
