// Stand-in for ExoPlayer's AudioProcessor.
package mediaaudio

interface AudioProcessor
