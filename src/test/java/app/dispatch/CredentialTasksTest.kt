/*
 * Runs TaskDispatcher codes on credential targets: codes 16, 18 and 20 end in a callback value,
 * and code 23 completes a service intent task, logging an intent that took too long.
 */
package app.dispatch

import android.content.Intent
import app.bridge.ResultSink
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.ServiceIntentTask

@RunWith(RobolectricTestRunner::class)
class CredentialTasksTest {
    @Test fun callbacks() {
        val got = ArrayList<Any?>()
        TaskDispatcher(object : outcome.ResultCallback {
            override fun onResult(result: Any?) { got.add(result) }
            override fun onError(e: Any?) {}
        }, 16).run()
        val cb = ResultSink(0, null, callback.ResultCallback { got.add(it.value) })
        TaskDispatcher(selector.SelectorController(cb), 18).run()
        TaskDispatcher(picker.PickerController(cb), 20).run()
        // Through the selector and picker controllers, codes 18 and 20 each deliver a
        // CredentialError of type UNKNOWN.
        assertEquals(listOf(null, "UNKNOWN", "UNKNOWN"), got.map { (it as credentialapi.CredentialError?)?.type?.name })
    }

    @Test fun lateServiceIntent() {
        // A pending task for action t6.LATE, and one that has already failed.
        val l = listOf(ServiceIntentTask(Intent("t6.LATE")), ServiceIntentTask(Intent()).apply { completion.setException(Exception()) })
        for (s in l) TaskDispatcher(s, 23).run()
        // Code 23 completes the pending task successfully and leaves the failed one failed.
        assertEquals(listOf(true, false), l.map { it.completion.task.isSuccessful })
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseMessaging").any { it.msg == "Service took too long to process intent: t6.LATE finishing." })
    }
}
