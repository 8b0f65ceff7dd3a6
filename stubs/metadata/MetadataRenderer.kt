// Stand-in for ExoPlayer's MetadataRenderer: keeps its arguments.
package metadata

import android.os.Looper
import exoplayer.ComponentListener
import exoplayer.Renderer

class MetadataRenderer(@JvmField val output: ComponentListener, @JvmField val outputLooper: Looper?) : Renderer
