// Stand-in for ExoPlayer's MediaCodec adapter factory: keeps what it was built with.
package codec

import android.content.Context

class CodecFactory(@JvmField val context: Context, @JvmField val flag: Byte)
