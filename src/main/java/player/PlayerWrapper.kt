/*
 * Tracks audio playback state and links it to MediaPlayer and SoundPool. PlayerWrapper declares
 * the operations a playback backend offers, and WrappedPlayer stores the settings and what the
 * listeners report. The five listener classes forward each MediaPlayer callback to the matching
 * WrappedPlayer method. When SoundPool finishes loading a sample, LoadCompleteListener marks every
 * player of that URL prepared and starts those already marked playing.
 */
package player

import android.media.MediaPlayer
import android.media.SoundPool
import app.bridge.ResultSink
import audiocontext.AudioContext
import audiocontext.LogHandler
import source.Source

interface PlayerWrapper {
    val position: Int?
    val duration: Int?
    fun reset()
    fun setSource(source: Source)
    fun prepare()
    fun start()
    fun seekTo(millis: Int)
    fun pause()
    fun stop()
    fun release()
    fun setVolume(leftVolume: Float, rightVolume: Float)
    fun isZeroDuration(): Boolean
    fun setLooping(looping: Boolean)
    fun setSpeed(speed: Float)
    fun configureAttributes(audioContext: AudioContext)
}

// Player state; the caller sets the settings, the listeners record what the player reports.
class WrappedPlayer(@JvmField val ref: LogHandler, @JvmField var audioContext: AudioContext) {
    @JvmField var rate = 1f
    @JvmField var volume = 1f
    @JvmField var looping = false
    @JvmField var url: String? = null
    @JvmField var prepared = false
    @JvmField var playing = false
    @JvmField var seekCompleted = false
    @JvmField var buffered = 0
    /**
     * The last what and extra codes that MediaPlayer reported; nothing shown here clears them.
     */
    @JvmField var error: Pair<Int, Int>? = null

    fun onPrepared() { prepared = true }
    fun onCompletion() { playing = false }
    fun onSeekComplete() { seekCompleted = true }
    fun onBuffering(percent: Int) { buffered = percent }

    // Not handled: MediaPlayer then calls onCompletion.
    fun onError(what: Int, extra: Int): Boolean {
        error = what to extra
        // After an error the player counts as unprepared until onPrepared runs again.
        prepared = false
        return false
    }
}

class PreparedListener(@JvmField val player: WrappedPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) = player.onPrepared()
}

class CompletionListener(@JvmField val player: WrappedPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) = player.onCompletion()
}

class SeekCompleteListener(@JvmField val player: WrappedPlayer) : MediaPlayer.OnSeekCompleteListener {
    override fun onSeekComplete(mp: MediaPlayer) = player.onSeekComplete()
}

class ErrorListener(@JvmField val player: WrappedPlayer) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int) = player.onError(what, extra)
}

class BufferingListener(@JvmField val player: WrappedPlayer) : MediaPlayer.OnBufferingUpdateListener {
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) = player.onBuffering(percent)
}

class SoundPoolWrapper(@JvmField val soundPool: SoundPool) {
    /**
     * Maps a sample id to the player waiting for its load; the entry is removed once the load
     * completes.
     */
    @JvmField val soundIdToPlayer = HashMap<Int, WrappedPlayer>()
    /**
     * Groups players by URL, so one loaded sample serves all of them.
     */
    @JvmField val urlToPlayers = HashMap<String?, MutableList<WrappedPlayer>>()
}

// owner is the kind-24 ResultSink, whose owner is the plugin's LogHandler.
class LoadCompleteListener(@JvmField val owner: Any?, @JvmField val wrapper: SoundPoolWrapper) : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        ((owner as ResultSink).owner as LogHandler).handleLog("Loaded $sampleId")
        // A sample id with no waiting player, including one already handled, ends here with no
        // change.
        val loaded = wrapper.soundIdToPlayer.remove(sampleId) ?: return
        // Every player of the same URL shares the loaded sample.
        for (p in wrapper.urlToPlayers[loaded.url].orEmpty()) {
            p.prepared = true
            // Loop -1 repeats without end and 0 plays once; the same volume goes to both channels,
            // and the priority is 0.
            if (p.playing) soundPool.play(sampleId, p.volume, p.volume, 0, if (p.looping) -1 else 0, p.rate)
        }
    }
}
