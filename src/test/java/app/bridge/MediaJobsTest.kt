/*
 * Robolectric tests for the audio bridge. ResultSink wraps MediaPlayer, SoundPool, data source,
 * renderer and CryptoInfo objects. Each test drives one wrapper and checks the state it leaves on
 * the player, on a shadow or in the log. The log handler appends every message to logs, so log
 * output can be asserted.
 */
package app.bridge

import android.media.*
import android.os.*
import audiocontext.*
import datasource.DefaultDataSource
import exoaudio.*
import exoplayer.ComponentListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.getField
import player.*
import source.Source
import upstream.BaseSourceFactory

@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    // Playback params are native: null in Robolectric.
    @Implements(MediaPlayer::class)
    class Speed : ShadowMediaPlayer() {
        /**
         * Starts with default params, so a speed read works before any set.
         */
        var p = PlaybackParams()
        @Implementation fun getPlaybackParams() = p
        @Implementation fun setPlaybackParams(q: PlaybackParams) { p = q }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val logs = ArrayList<String>()
    private val log = object : LogHandler {
        override val context = app
        override fun handleLog(message: String) { logs += message }
    }

    @Test
    @Config(shadows = [Speed::class])
    fun playerWrapper() {
        val p = WrappedPlayer(log, AudioContext(14, 4, false))
        val s = ResultSink(p)
        // ResultSink(p) creates the MediaPlayer it drives and exposes it as payload.
        val mp = s.payload as MediaPlayer
        val sh = shadowOf(mp)
        // From round 2, EMULATE throws unless setSource resets the prepared player.
        sh.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        // For durations -1, 0 and 9, a negative duration is reported as null, and only 9 is not
        // zero-duration, because 9 < 9 is false.
        for (d in intArrayOf(-1, 0, 9)) {
            // The provider fixes the duration the shadow reports once setDataSource("x") runs.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(d, 0) }
            s.setSource(object : Source { override fun setForMediaPlayer(m: MediaPlayer) = m.setDataSource("x") })
            s.prepare()
            // Preparation completes on the main looper, so the looper is drained before prepared
            // is checked.
            ShadowLooper.idleMainLooper()
            assertEquals(listOf(true, if (d < 0) null else d, d < 9), listOf(p.prepared, s.duration, s.isZeroDuration()))
        }
        // The rate set on p is applied when playback starts, as the Speed shadow records it.
        p.rate = 1.5f
        s.start()
        assertEquals(1.5f, mp.playbackParams.speed, 0f)
        s.seekTo(4)
        ShadowLooper.idleMainLooper()
        assertTrue(p.seekCompleted)
        s.configureAttributes(AudioContext(2, 1, false))
        assertEquals(AudioContext(2, 1, false).buildAttributes(), sh.audioAttributes)
        // A context whose third flag is false takes no wake lock; with true, a partial wake lock
        // is acquired.
        assertNull(ShadowPowerManager.getLatestWakeLock())
        s.configureAttributes(AudioContext(2, 1, true))
        // The lock level sits in the low 16 bits of mFlags, so the mask compares the level alone.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, getField<Int>(ShadowPowerManager.getLatestWakeLock(), "mFlags") and 0xffff)
        // The buffering listener registered on the player is called directly with 7 percent.
        getField<MediaPlayer.OnBufferingUpdateListener>(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 7)
        p.playing = true
        sh.invokeErrorListener(1, 2)
        // An error callback records (what, extra) as 1 to 2 and clears playing.
        assertEquals(listOf(7, 1 to 2, false), listOf(p.buffered, p.error, p.playing))
        s.release()
        // release moves the player to the END state.
        assertEquals(ShadowMediaPlayer.State.END, sh.state)
    }

    @Test
    fun soundPools() {
        val s = ResultSink(log)
        val a = AudioContext(1, 2, false)
        val b = AudioContext(14, 4, false)
        // The second context differs from a only in the third flag and yields the same attributes,
        // so only two pools are created and logged.
        for (c in listOf(a, AudioContext(1, 2, true), b)) s.getOrCreateSoundPool(c)
        assertEquals(listOf(a, b).map { "Create SoundPool with ${it.buildAttributes()}" }, logs)
        // payload is the map of pool wrappers keyed by built AudioAttributes.
        val pool = (s.payload as Map<*, SoundPoolWrapper>)[a.buildAttributes()]!!.soundPool
        val id = pool.load("/x", 1)
        // Reporting a successful load makes the wrapper log the sample id that load returned.
        shadowOf(pool).notifyPathLoaded("/x", true)
        assertEquals("Loaded $id", logs.last())
    }

    @Test
    fun dataSources() {
        // Both factory forms must return a fresh base data source on each createDataSource call.
        for (s in listOf(ResultSink(app, BaseSourceFactory(1)), ResultSink(app, 5))) {
            val (a, b) = List(2) { (s.createDataSource() as DefaultDataSource).baseDataSource }
            assertNotSame(a, b)
        }
    }

    @Test
    fun renderers() {
        val o = object : ComponentListener {}
        // All four listener arguments get the same no-op listener, since only the list of renderer
        // types is checked.
        val r = ResultSink(app, 29).createRenderers(Handler(Looper.getMainLooper()), o, o, o, o)
        assertEquals(listOf("MediaCodecVideoRenderer", "MediaCodecAudioRenderer", "TextRenderer", "MetadataRenderer", "CameraMotionRenderer", "ImageRenderer"), r.map { it.javaClass.simpleName })
        val b = (r[1] as MediaCodecAudioRenderer).sink.builder
        // The audio sink is built with an empty processor chain and an offload support provider of
        // kind 5.
        assertEquals(0, (b.audioProcessorChain as DefaultAudioProcessorChain).processors.size)
        assertEquals(5, (b.offloadSupportProvider as OffloadSupportProvider).kind)
    }

    @Test
    fun cryptoInfo() {
        val i = MediaCodec.CryptoInfo()
        val s = ResultSink(i)
        val p = s.payload as MediaCodec.CryptoInfo.Pattern
        // ResultSink(i) keeps i as owner and creates a new Pattern with zero encrypt and zero skip
        // blocks.
        assertSame(i, s.owner)
        assertEquals(listOf(0, 0), listOf(p.encryptBlocks, p.skipBlocks))
    }
}
