/*
 * Runs one deferred action per instance, chosen by taskId and applied to target, so one Runnable
 * class can be posted to handlers or executors for many unrelated jobs. run casts target to the
 * type its taskId expects, so a mismatched pair fails with ClassCastException only when the task
 * runs. Most branches make a single call. The longer ones flush marked user data or keys to a
 * KeyValueStore, drain cleared weak references, attach click listeners, drain a task queue, emit
 * lifecycle pause and stop events, persist a preference queue, count down a Countdown and load
 * emoji font metadata. Branches that touch shared state take the lock the target exposes before
 * reading or clearing it.
 */
package app.dispatch

import session.Session
import session.SessionConfig

import services.EmojiMetadataRepo
import services.ServiceIntentTask
import services.TaskRunnable

import activity.DrawReporter
import activity.PendingAction
import codeless.ClickListener
import codeless.ViewObserver
import codeless.ViewTraversal
import connectivity.NetworkStreamHandler
import countdown.Countdown
import counter.PendingCounter
import crash.UserMetadata
import crashshield.CrashShield
import emoji.FontMetadataLoader
import engine.EngineHost
import errors.LaunchException
import features.FeatureFetcher
import features.FeatureManager
import features.FeatureRequest
import fontfiles.FontFiles
import helpers.InstanceManager
import items.QueuedTask
import jobs.ScheduledJob
import loading.LoaderCallback
import messaging.MethodResult
import metadata.KeyValueStore
import metadata.SerializableKeys
import network.NetworkTypes
import outcome.ResultCallback
import parsing.MetadataParser
import picker.PickerController
import prefs.PreferenceQueue
import queue.TaskQueue
import selector.SelectorController
import sensitive.SensitiveViews
import tasks.DeferredTask
import typeface.TypefaceFactory
import ui.ScreenController
import webview.InstanceManagerApi
import webview.ReferenceTracker
import webview.RemovalCallback
import work.SerialWorkQueue

import android.app.Activity
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.HandlerThread
import android.os.Trace
import android.provider.FontsContract
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import io.flutter.plugin.platform.s_2

import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.atomic.AtomicMarkableReference

/**
 * Runs one of several deferred actions on [target], selected by [taskId].
 */
class TaskDispatcher(@JvmField val target: Any?, @JvmField val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val collector = target as AnalyticsCollector
                // MultiCallbackAdapter(4) is the per-listener action, and its invoke is empty, so
                // listeners receive no callback for this event. The listener set is released only
                // after the event has been sent.
                collector.sendEvent(collector.currentPeriodEventTime(), 1028, MultiCallbackAdapter(4))
                collector.listeners.release()
            }
            // taskId 1 does nothing.
            1 -> {}
            2 -> {
                val session = target as Session
                // After five minutes the session configuration is flagged as expired.
                if (session.idleTimeMs >= 300000L) {
                    (session.configHolder.value as SessionConfig).expired = true
                    // The idle time is reset only together with the expiry flag, so the next check
                    // counts from zero again. Below 300000 nothing changes; for example, 299999
                    // leaves both the config and the counter untouched.
                    session.idleTimeMs = 0L
                }
            }
            3 -> {
                val userMetadata = target as UserMetadata
                var userId: String? = null
                var changed = true
                // The mark means an unsaved change. Reading the id and clearing the mark happen
                // under the reference's own lock, so code that locks the same object sees them as
                // one step.
                synchronized(userMetadata.userId as AtomicMarkableReference<Any?>) {
                    val userIdRef = userMetadata.userId as AtomicMarkableReference<Any?>
                    if (userIdRef.isMarked) {
                        userId = userIdRef.reference as String?
                        userIdRef.set(userId, false)
                    } else {
                        changed = false
                    }
                }
                // The store write happens outside the lock and only when a mark was found. The id
                // written may be null.
                if (changed) {
                    (userMetadata.store as KeyValueStore).writeUserId(userMetadata.sessionId as String, userId)
                }
            }
            4 -> {
                val keys = target as SerializableKeys
                keys.pendingWrite.set(null)
                var snapshot: Map<Any?, Any?>? = null
                // Under the keys lock, the map is copied into a new HashMap while its own lock is
                // held, then wrapped unmodifiable, so the store receives a stable copy. The mark
                // is then cleared and the reference kept. When the map is unmarked, snapshot stays
                // null and nothing is written.
                synchronized(keys) {
                    if (keys.entries.isMarked) {
                        val current = keys.entries.reference
                        synchronized(current) {
                            snapshot = Collections.unmodifiableMap(HashMap(current.keys))
                        }
                        val entries = keys.entries
                        entries.set(entries.reference, false)
                    }
                }
                val written = snapshot
                if (written != null) {
                    val owner = keys.owner
                    (owner.store as KeyValueStore).writeKeys(owner.sessionId as String, written, keys.internal)
                }
            }
            5 -> {
                val tracker = target as ReferenceTracker
                // Once listenerStopped is set, nothing is drained and no further run is scheduled.
                if (!tracker.listenerStopped) {
                    while (true) {
                        // poll returns null when the queue is empty, which ends the loop.
                        // References with no recorded identifier are removed from the queue and
                        // skipped.
                        val reference = tracker.referenceQueue.poll() as WeakReference<*>? ?: break
                        val identifier =
                            (tracker.weakReferencesToIdentifiers as MutableMap<Any?, Any?>).remove(reference) as Long?
                        if (identifier != null) {
                            // Both local entries are dropped before the removeStrongReference
                            // message carries the identifier over the api's messenger. The reply
                            // is routed to a RemovalCallback for the same identifier.
                            tracker.weakInstances.remove(identifier)
                            tracker.strongInstances.remove(identifier)
                            val api = tracker.finalizationListener.api as InstanceManagerApi
                            val callback = RemovalCallback(0, identifier)
                            EmojiMetadataRepo(
                                api.messenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                InstanceManagerApi.codec.value,
                                null
                            ).send(listOf(identifier), ReplyAdapter(callback, 10))
                        }
                    }
                    // releaseTask is posted again after clearInterval milliseconds following every
                    // drain, so the cycle continues until the listener is stopped.
                    tracker.handler.postDelayed(tracker.releaseTask, tracker.clearInterval)
                }
            }
            6 -> (target as ScheduledJob).execute()
            7 -> {
                val observer = target as ViewObserver
                // Only clickable views that are not sensitive and whose text is 1 to 300
                // characters long get a ClickListener. For example, an empty label or a
                // 301-character label is skipped. The activity is read from the weak reference,
                // and both it and the root view must still be non-null. Exceptions are dropped
                // silently, while other throwables go to CrashShield.
                if (!CrashShield.isObjectCrashing(ViewObserver::class.java)) {
                    try {
                        val activityRef = observer.activityRef
                        val rootView = InstanceManager.getRootView(activityRef.get() as Activity?)
                        val activity = activityRef.get() as Activity?
                        if (rootView != null && activity != null) {
                            val views = ViewTraversal.clickableViews(rootView)
                            val size = views.size
                            var index = 0
                            while (index < size) {
                                val view = views[index]
                                // The index is advanced before the sensitive-view check, so
                                // skipping a view with continue still moves the loop forward.
                                index++
                                if (SensitiveViews.isSensitive(view)) {
                                    continue
                                }
                                val text = ViewTraversal.textOf(view)
                                if (text.length > 0 && text.length <= 300) {
                                    ClickListener.attach(view, rootView, activity.localClassName)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(e, ViewObserver::class.java)
                    }
                }
            }
            8 -> FeatureFetcher.fetch(target as FeatureFetcher)
            9 -> {
                val request = target as FeatureRequest
                // The callback receives the feature's enabled state as FeatureManager reports it
                // when this task runs.
                request.callback.onCompleted(FeatureManager.isEnabled(request.feature))
            }
            10 -> decrementAndNotify()
            11 -> (target as HandlerThread).quit()
            12 -> (target as DeferredTask).execute()
            13 -> (target as MethodResult).notImplemented()
            14 -> (target as ScreenController).refresh()
            15 -> {
                val taskQueue = target as TaskQueue
                val pending = taskQueue.pending
                // Tasks run from the head in order, and each is removed only after its action
                // returns. If an action throws, it stays at the head. The blocker is checked
                // before each task, so a task that sets it stops the drain right after itself.
                while (!pending.isEmpty() && taskQueue.blocker == null) {
                    (pending[0] as QueuedTask).action.run()
                    pending.removeAt(0)
                }
            }
            16 -> (target as ResultCallback).onResult(null)
            17 -> {
                val handler = target as NetworkStreamHandler
                val sink = handler.sink
                val manager = handler.connectivity.manager as ConnectivityManager
                // The capabilities of whichever network is active when this task runs are mapped
                // and sent to the sink.
                sink.success(NetworkTypes.fromCapabilities(manager.getNetworkCapabilities(manager.activeNetwork)))
            }
            18 -> (target as SelectorController).callback()
                .onError(LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            // The counter is decremented without any lock.
            19 -> (target as PendingCounter).pending--
            20 -> (target as PickerController).callback()
                .onError(LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            21 -> {
                val owner = target as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP is sent only when
                // none is started and a pause was already sent, so this task never emits stop
                // before pause. For example, with resumed 0 and started 1, only ON_PAUSE is
                // dispatched.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            22 -> {
                val preferenceQueue = target as PreferenceQueue
                // Under the queue's lock, every item is written followed by the separator, so the
                // stored string keeps a trailing separator. For example, items a and b with
                // separator "," become "a,b,", and an empty queue stores an empty string. commit
                // writes synchronously on this thread.
                synchronized(preferenceQueue.internalQueue as ArrayDeque<*>) {
                    val editor = (preferenceQueue.sharedPreferences as SharedPreferences).edit()
                    val key = preferenceQueue.queueName as String
                    val builder = StringBuilder()
                    for (item in preferenceQueue.internalQueue as ArrayDeque<String>) {
                        builder.append(item)
                        builder.append(preferenceQueue.itemSeparator as String)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }
            23 -> {
                val task = target as ServiceIntentTask
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + task.intent.action + " finishing."
                )
                // trySetResult completes the task with null and does not throw if the task was
                // already completed elsewhere.
                task.completion.trySetResult(null)
            }
            24 -> {
                val repo = target as EmojiMetadataRepo
                (repo.executor as SerialWorkQueue).enqueue(TaskRunnable(repo, 8))
            }
            25 -> {
                val pendingAction = target as PendingAction
                val action = pendingAction.action
                // The action runs at most once, because it is cleared after it runs. If it throws,
                // the field stays set.
                if (action != null) {
                    action.run()
                    pendingAction.action = null
                }
            }
            26 -> DrawReporter.report(target as DrawReporter)
            27 -> (target as EngineHost).engine.flutterJNI.prefetchDefaultFontManager()
            28 -> loadEmojiMetadata()
            else -> (target as s_2).f(false)
        }
    }

    /**
     * Once released, calls do nothing. Otherwise each call subtracts one; above zero it just
     * returns, at exactly zero complete runs while the lock is held, and below zero an
     * IllegalStateException is stored in failure. For example, starting from 2, the second call
     * completes and a third call records the failure. The nested synchronized block re-enters the
     * same lock.
     */
    private fun decrementAndNotify() {
        val countdown = target as Countdown
        synchronized(countdown.lock) {
            if (!countdown.released) {
                countdown.remaining -= 1L
                val remaining = countdown.remaining
                if (remaining > 0L) return
                if (remaining < 0L) {
                    val exception = IllegalStateException()
                    synchronized(countdown.lock) {
                        countdown.failure = exception
                    }
                    return
                }
                countdown.complete()
                return
            }
        }
    }

    private fun loadEmojiMetadata() {
        val loader = target as FontMetadataLoader
        synchronized(loader.lock) {
            // A null callback means there is no one to notify, so the fetch is skipped. The
            // callback can change once the lock is released and is read again when the result is
            // delivered.
            if (loader.callback == null) {
                return
            }
        }
        try {
            val fontInfo = loader.fetchFont()
            val resultCode = fontInfo.resultCode
            if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                synchronized(loader.lock) {
                }
            }
            // Any result other than RESULT_CODE_OK, FONT_UNAVAILABLE included, ends here as a failure
            // passed to onFailed.
            if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val repo = try {
                // Each path ends every trace section it began exactly once. The createFromFontInfo
                // section is closed by its finally, the MetadataRepo.create section in its catch
                // or right after it, and the outer buildTypeface section in the outer catch or
                // after the block.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.context
                Trace.beginSection(LoaderCallback.sectionName("TypefaceCompat.createFromFontInfo"))
                val typeface = try {
                    TypefaceFactory.impl.createFromFontInfo(context, arrayOf(fontInfo), 0)
                } finally {
                    Trace.endSection()
                }
                val buffer = FontFiles.mmap(loader.context, fontInfo.uri)
                // A null mapped buffer or a null typeface becomes an exception, which the outer
                // catch turns into onFailed.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                val created = try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    EmojiMetadataRepo(typeface, MetadataParser.read(buffer))
                } catch (th: Throwable) {
                    Trace.endSection()
                    throw th
                }
                Trace.endSection()
                created
            } catch (th: Throwable) {
                Trace.endSection()
                throw th
            }
            Trace.endSection()
            // The callback is read again under the lock and may now be null, in which case the
            // repo is discarded. cleanUp runs after the lock is released, on both the success and
            // the failure path.
            synchronized(loader.lock) {
                val callback = loader.callback
                callback?.onLoaded(repo)
            }
            loader.cleanUp()
        } catch (th2: Throwable) {
            // This catch receives fetchFont errors, the non-OK result exception and any build
            // failure, and reports each one through onFailed.
            synchronized(loader.lock) {
                val callback = loader.callback
                callback?.onFailed(th2)
            }
            loader.cleanUp()
        }
    }
}
