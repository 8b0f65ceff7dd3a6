// Stand-in for ExoPlayer's ImageRenderer and ImageDecoder.Factory: the renderer keeps its factory.
package image

import exoplayer.Renderer

interface ImageDecoderFactory {
    companion object {
        @JvmField
        val DEFAULT: ImageDecoderFactory = object : ImageDecoderFactory {}
    }
}

class ImageRenderer(@JvmField val decoderFactory: ImageDecoderFactory) : Renderer
