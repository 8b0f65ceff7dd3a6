// Stand-in for ExoPlayer's Renderer and the player's component listener (video, audio, text and metadata events).
package exoplayer

interface Renderer

interface ComponentListener
