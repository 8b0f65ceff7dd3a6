/*
 * Checks the single initializer MultiCallbackAdapter.createInitializers returns for each code.
 */
package app.dispatch

import initializers.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializersTest {
    @Test
    fun types21To24() {
        // Codes 21 to 24 give these four types in order; the process initializer has flags 0.
        val i = (21..24).map { MultiCallbackAdapter(it).createInitializers().single() }
        assertEquals(listOf(ConfigInitializer::class, ExtensionInitializer::class, ProcessInitializer::class, StartupInitializer::class), i.map { it::class })
        assertEquals(0, (i[2] as ProcessInitializer).flags)
    }

    @Test
    fun compositeOtherwise() {
        // Code 25 gives a CompositeInitializer with mode 1, flags 1, component flags 0 and a 0 ms
        // timeout.
        val c = MultiCallbackAdapter(25).createInitializers().single() as CompositeInitializer
        assertEquals(listOf<Any>(1, 1, 0, 0L), listOf(c.mode, c.flags, c.component.flags, c.timeoutPolicy.timeoutMs))
    }
}
