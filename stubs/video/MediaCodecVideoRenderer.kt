// Stand-in for ExoPlayer's MediaCodecVideoRenderer: keeps its arguments.
package video

import android.content.Context
import android.os.Handler
import codec.CodecFactory
import exoplayer.ComponentListener
import exoplayer.Renderer

/**
 * Unlike ExoPlayer's, this only keeps its arguments and renders nothing.
 */
class MediaCodecVideoRenderer(@JvmField val context: Context, @JvmField val codecFactory: CodecFactory, @JvmField val handler: Handler,
    @JvmField val listener: ComponentListener) : Renderer
