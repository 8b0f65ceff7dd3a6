// Stand-in for ExoPlayer's DefaultAudioSink, its Builder, DefaultAudioProcessorChain and MediaCodecAudioRenderer: keep their arguments.
package exoaudio

import android.content.Context
import android.os.Handler
import codec.CodecFactory
import exoplayer.ComponentListener
import exoplayer.Renderer
import mediaaudio.AudioProcessor

/**
 * Every class here only holds what it is given; unlike ExoPlayer's, none decodes, processes or
 * plays audio.
 */
class AudioSinkBuilder(@JvmField val context: Context) {
    @JvmField var buildCalled = false
    @JvmField var audioProcessorChain: Any? = null
    @JvmField var offloadSupportProvider: Any? = null
}

class DefaultAudioProcessorChain(@JvmField vararg val processors: AudioProcessor)

class DefaultAudioSink(@JvmField val builder: AudioSinkBuilder)

class MediaCodecAudioRenderer(@JvmField val context: Context, @JvmField val codecFactory: CodecFactory, @JvmField val handler: Handler,
    @JvmField val listener: ComponentListener, @JvmField val sink: DefaultAudioSink) : Renderer
