// Stand-in for ExoPlayer's CameraMotionRenderer.
package motion

import exoplayer.Renderer

class CameraMotionRenderer : Renderer
