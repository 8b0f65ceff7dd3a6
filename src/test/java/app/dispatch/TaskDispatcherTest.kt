/*
 * Runs TaskDispatcher for many codes against the target type each code expects and checks each
 * effect: callbacks run, preferences, user data and keys written, sessions expired, countdowns,
 * queue draining, lifecycle events, click listeners, network types and emoji font metadata. go
 * builds a dispatcher and runs it directly on the test thread. Tests touching shared state,
 * FeatureManager.config or CrashShield marks, remove what they added.
 */
@file:Suppress("DEPRECATION")

package app.dispatch

import activity.*
import android.app.Activity
import android.net.*
import android.os.HandlerThread
import android.provider.*
import android.text.InputType.TYPE_CLASS_PHONE
import android.widget.*
import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.Event.*
import codeless.ViewObserver
import connectivity.*
import countdown.Countdown
import counter.PendingCounter
import crash.UserMetadata
import crashshield.CrashShield
import emoji.FontMetadataLoader
import engine.*
import features.*
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.s_2
import items.QueuedTask
import jobs.ScheduledJob
import loading.LoaderCallback
import metadata.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import prefs.PreferenceQueue
import queue.TaskQueue
import services.EmojiMetadataRepo
import session.*
import tasks.DeferredTask
import ui.ScreenController
import work.SerialWorkQueue
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicMarkableReference

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private fun go(t: Any?, id: Int) = TaskDispatcher(t, id).run()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun reachesNamedCall() {
        var n = 0
        // Codes 6, 12, 14 and 26 call their lambda once each.
        go(ScheduledJob { n++ }, 6); go(DeferredTask { n++ }, 12); go(ScreenController { n++ }, 14); go(DrawReporter { n++ }, 26)
        // Code 24 hands the repo's queued work to its SerialWorkQueue, which here runs it on the
        // spot.
        go(EmojiMetadataRepo(SerialWorkQueue { it.run() }).apply { queued.add { n++ } }, 24)
        // Code 8 stores the fetched features, so the code 9 request for "t8f" sees true and
        // counts; the entry is then removed from the shared config.
        go(FeatureFetcher { mapOf("t8f" to true) }, 8)
        go(FeatureRequest({ if (it) n++ }, "t8f"), 9)
        FeatureManager.config.remove("t8f")
        val p = PendingAction { n++ }
        // Running the same PendingAction twice counts once, so n ends at 4 + 1 + 1 + 1 = 7.
        go(p, 25); go(p, 25)
        assertEquals(7, n)
        // Code 0 records 1028 in eventTimes and clears the listeners.
        val a = AnalyticsCollector().apply { listeners.add(object : AnalyticsListener {}) }.also { go(it, 0) }
        assertTrue(1028 in a.eventTimes && a.listeners.isEmpty())
        val sp = app.getSharedPreferences("t8", 0)
        // Code 22 writes each element followed by the separator, so "a" and "b" give "a,b,".
        go(PreferenceQueue(sp, "q", ",", ArrayDeque(listOf("a", "b"))), 22)
        assertEquals("a,b,", sp.getString("q", null))
        val h = HandlerThread("t8").apply { start() }
        // Code 11 ends the HandlerThread; join waits up to 9 s.
        go(h, 11); h.join(9000); assertFalse(h.isAlive)
        // Code 19 lowers pending from 2 to 1.
        assertEquals(1, PendingCounter(2).also { go(it, 19) }.pending)
        // Code 27 sets fontManagerPrefetched on the FlutterJNI behind the engine's loader.
        assertTrue(FlutterJNI(false).also { go(EngineHost(FlutterLoader(it)), 27) }.fontManagerPrefetched)
        // Code 29 leaves flag false.
        assertEquals(false, s_2().also { go(it, 29) }.flag)
    }

    @Test
    fun expiresIdleSession() {
        // Session(300000) is expired by code 2 with its idle time reset to 0, while
        // Session(299999) is not, so the limit lies between them.
        val s = Session(300000).also { go(it, 2) }
        assertTrue((s.configHolder.value as SessionConfig).expired && s.idleTimeMs == 0L)
        val t = Session(299999).also { go(it, 2) }
        assertFalse((t.configHolder.value as SessionConfig).expired)
    }

    @Test
    fun writesMarkedUserIdAndKeys() {
        val ref = AtomicMarkableReference<String?>("u", false)
        val user = UserMetadata(KeyValueStore(app.filesDir), "s", ref)
        val f = File(app.filesDir, "s/user-data")
        // Code 3 writes nothing while the reference is unmarked.
        go(user, 3); assertFalse(f.exists())
        // Once marked, it writes the user id as JSON under folder s and clears the mark.
        ref.set("u", true); go(user, 3)
        assertEquals("{\"userId\":\"u\"}", f.readText())
        assertFalse(ref.isMarked)
        val keys = SerializableKeys(user, false)
        // The key map is marked dirty and a write is pending; code 4 writes the keys and clears
        // both.
        val e = keys.entries.apply { reference.keys["k"] = "v"; set(reference, true) }
        keys.pendingWrite.set { }
        val k = File(app.filesDir, "s/keys")
        go(keys, 4)
        assertEquals("{\"k\":\"v\"}", k.readText())
        assertFalse(e.isMarked || keys.pendingWrite.get() != null)
        // With nothing marked, another run writes nothing, so the deleted file stays gone.
        k.delete(); go(keys, 4); assertFalse(k.exists())
    }

    @Test
    fun countsDown() {
        val c = Countdown(2)
        // Countdown(2): the first run leaves done open and the second completes it.
        go(c, 10); assertFalse(c.done.task.isComplete)
        go(c, 10); assertTrue(c.done.task.isComplete)
        // A third run records an IllegalStateException as failure.
        go(c, 10); assertTrue(c.failure is IllegalStateException)
        // With released set, a run leaves remaining at -1.
        c.released = true; go(c, 10); assertEquals(-1, c.remaining)
    }

    @Test
    fun drainsQueue() {
        val q = TaskQueue()
        val rest = QueuedTask { }
        // Code 15 runs queued tasks in order and stops after the one that sets blocker, so only
        // rest stays queued.
        q.pending.addAll(listOf(QueuedTask { }, QueuedTask { q.blocker = 1 }, rest))
        go(q, 15)
        assertEquals(listOf(rest), q.pending)
        val bad = QueuedTask { throw Error() }
        val r = TaskQueue(mutableListOf(bad))
        // A throwing task lets its Error out and stays in pending.
        assertThrows(Error::class.java) { go(r, 15) }
        assertEquals(listOf(bad), r.pending)
    }

    /**
     * Presets the counters with pauseSent false and the registry RESUMED, runs code 21 and returns
     * the events that followed.
     */
    private fun events(r: Int, s: Int): List<Any> {
        val o = ProcessLifecycleOwner()
        o.resumedCounter = r; o.startedCounter = s; o.pauseSent = false
        o.registry.currentState = Lifecycle.State.RESUMED
        val seen = ArrayList<Any>()
        o.registry.addObserver(LifecycleEventObserver { _, e -> seen += e })
        // Clearing drops the catch-up events the observer receives when added.
        seen.clear(); go(o, 21)
        return seen
    }

    @Test
    fun pausesAndStopsProcess() {
        // A resumed count of 1 sends nothing; started 1 gives ON_PAUSE only; both 0 give ON_PAUSE
        // then ON_STOP.
        assertTrue(events(1, 0).isEmpty())
        assertEquals(listOf(ON_PAUSE), events(0, 1))
        assertEquals(listOf(ON_PAUSE, ON_STOP), events(0, 0))
    }

    @Test
    fun attachesClickListeners() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun tv(s: String, c: Boolean = true) = TextView(act).apply { text = s; isClickable = c }
        // Clickable views with "y" and with 300 chars get listeners; empty, 301 chars, phone input
        // or not clickable get none.
        val ok = listOf(tv("y"), tv("x".repeat(300)))
        val not = listOf(tv(""), tv("x".repeat(301)), tv("p").apply { inputType = TYPE_CLASS_PHONE }, tv("n", false))
        act.setContentView(LinearLayout(act).apply { (ok + not).forEach { addView(it) } })
        val key = ViewObserver::class.java
        val o = ViewObserver(WeakReference(act))
        // While ViewObserver is marked as crashing, code 7 attaches nothing; after the mark is
        // removed it attaches.
        CrashShield.handleThrowable(Error(), key)
        go(o, 7)
        val shielded = ok.any { it.hasOnClickListeners() }
        unmarkCrashing(key)
        assertFalse(shielded)
        go(o, 7); assertTrue(ok.all { it.hasOnClickListeners() } && not.none { it.hasOnClickListeners() })
    }

    @Test
    fun sendsNetworkTypes() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The active network reports Wi-Fi, which code 17 sends to the stream callback as
        // ["wifi"].
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        var got: Any? = null
        go(NetworkStreamHandler({ got = it }, Connectivity(cm)), 17)
        assertEquals(listOf("wifi"), got)
    }

    @Test
    fun loadsEmojiMetadata() {
        // OpenType: one 'meta' table with a 4-byte "Emji" map.
        val font = File(app.filesDir, "t8.ttf")
        val b = ByteBuffer.allocate(60).putInt(0x10000).putShort(1).position(12)
        b.putInt(0x6D657461).putInt(0).putInt(28).putInt(32).putInt(1).putInt(0).putInt(0).putInt(1)
        font.writeBytes(b.putInt(0x456D6A69).putInt(28).putInt(4).putInt(42).array())
        val got = ArrayList<Any>()
        // Builds a loader whose fetchFont records "fetch" and returns file f with result code,
        // runs code 28, and checks the callback was dropped afterwards.
        fun load(code: Int, f: File, cb: Boolean = true) {
            val c = object : LoaderCallback() {
                override fun onLoaded(repo: EmojiMetadataRepo) { got += (repo.metadata as ByteBuffer).getInt(0) }
                override fun onFailed(throwable: Throwable) { got += throwable.message!! }
            }
            val l = object : FontMetadataLoader(app, FontRequest("a", "b", "c"), c.takeIf { cb }) {
                override fun fetchFont(): FontsContract.FontInfo { got += "fetch"; return FontsContract.FontInfo(Uri.fromFile(f), 0, null, 400, false, code) }
            }
            go(l, 28)
            assertNull(l.callback)
        }
        // Result 0 loads and reports the metadata's first int, 42; result 1 fails with its status;
        // a missing file cannot be opened; with no callback fetchFont is never called, so nothing
        // is recorded.
        load(0, font); load(1, font); load(0, File("t8-none")); load(0, font, false)
        assertEquals(listOf("fetch", 42, "fetch", "fetchFonts result is not OK. (1)", "fetch", "Unable to open file."), got)
    }
}
