// Stand-in for ExoPlayer's TextRenderer: keeps its arguments.
package text

import android.os.Looper
import exoplayer.ComponentListener
import exoplayer.Renderer

class TextRenderer(@JvmField val output: ComponentListener, @JvmField val outputLooper: Looper?) : Renderer
