/*
 * Tests MultiCallbackAdapter with code 0 as a flag setter, a value unwrapper and a continuation on
 * crash-report tasks. Marks CrashShield sets are undone through unmarkCrashing.
 */
package app.dispatch

import com.google.android.gms.tasks.Tasks
import crashshield.CrashShield
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import reports.CrashReport
import tracking.FlagController
import values.ValueHolder
import java.io.File

// CrashShield keeps its marks for the whole run; a test that marks a class takes the mark off again.
fun unmarkCrashing(key: Any) =
    (CrashShield::class.java.getDeclaredField("crashing").apply { isAccessible = true }.get(null) as MutableSet<*>).remove(key)

@RunWith(RobolectricTestRunner::class)
class MultiCallbackAdapterTest {
    private val a = MultiCallbackAdapter(0)

    @Test
    fun setsFlagUnlessShielded() {
        val flag = FlagController.enabled
        val was = flag.get()
        // onCompleted writes its argument into FlagController.enabled.
        a.onCompleted(true); assertTrue(flag.get())
        a.onCompleted(false); assertFalse(flag.get())
        val key = FlagController::class.java
        // While FlagController is marked as crashing, onCompleted changes nothing: preset to the
        // opposite of each argument, the flag stays opposite, giving false for true and true for
        // false.
        CrashShield.handleThrowable(Error(), key)
        val shielded = listOf(true, false).map { flag.set(!it); a.onCompleted(it); flag.get() }
        // The mark is removed and the flag restored before asserting, so a failure leaves no state
        // behind.
        unmarkCrashing(key)
        flag.set(was)
        assertEquals(listOf(false, true), shielded)
    }

    @Test
    fun appliesHolderValue() = assertEquals("v", a.apply(ValueHolder("v")))

    @Test
    fun deletesReportOnceEnqueued() {
        val f = File(RuntimeEnvironment.getApplication().filesDir, "r").apply { writeText("x") }
        // A failed task gives false and keeps the report file.
        assertFalse(a.then(Tasks.forException(Exception())))
        assertTrue(f.exists())
        // A successful CrashReport task gives true and deletes its file.
        assertTrue(a.then(Tasks.forResult(CrashReport("s", f))))
        assertFalse(f.exists())
    }
}
