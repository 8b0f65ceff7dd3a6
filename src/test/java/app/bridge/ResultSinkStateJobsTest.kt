/*
 * Robolectric tests of ResultSink's state helpers. They cover the editing-state map, choosing
 * object constructors for type tokens, caching an unmodifiable view of the owner map, printing
 * kind 9 and applying card padding. The nested types give createConstructor enum sets and maps,
 * generic map return types, an interface, an abstract class, and classes with and without a
 * no-argument constructor.
 */
package app.bridge

import android.graphics.Rect
import androidx.cardview.widget.CardView
import gsonbind.CollectionConstructor
import gsonreflect.TypeToken
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Type
import java.util.*
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class ResultSinkStateJobsTest {
    enum class E { A }
    interface I { fun s(): EnumSet<E>; fun m(): EnumMap<E, Int>; fun k(): Map<String, Int>; fun n(): Map<Int, Int> }
    abstract class Ab
    class N { val v = 1 }
    class P(val v: Int) { val w = 5 }

    @Test
    fun editingStateMap() = assertEquals(
        mapOf("text" to "ab", "selectionBase" to 1, "selectionExtent" to 2, "composingBase" to 3, "composingExtent" to 4),
        ResultSink.editingStateMap("ab", 1, 2, 3, 4))

    @Test
    fun createConstructor() {
        val s = ResultSink(HashMap<Any?, Any?>(), null, 0, false)
        fun a(t: Type) = s.createConstructor(TypeToken<Any?>(t))
        fun g(n: String) = I::class.java.getMethod(n).genericReturnType
        (a(g("s")).construct() as EnumSet<E>).add(E.A)
        (a(g("m")).construct() as EnumMap<E, Int>)[E.A] = 1
        // N has a no-argument constructor, so its initializer runs and v is 1.
        assertEquals(1, (a(N::class.java).construct() as N).v)
        // Each abstract collection or map type is mapped to the default implementation listed
        // here.
        mapOf(SortedSet::class.java to TreeSet::class.java, Set::class.java to LinkedHashSet::class.java,
            Queue::class.java to ArrayDeque::class.java, List::class.java to ArrayList::class.java,
            ConcurrentNavigableMap::class.java to ConcurrentSkipListMap::class.java,
            ConcurrentMap::class.java to ConcurrentHashMap::class.java, SortedMap::class.java to TreeMap::class.java,
            Map::class.java to LinkedHashMap::class.java).forEach { (t, c) -> assertEquals(c, a(t).construct()!!.javaClass) }
        // Plain Map and the String-keyed map get kind 12, while the Int-keyed map gets kind 20.
        assertEquals(listOf(12, 12, 20), listOf(Map::class.java, g("k"), g("n")).map { (a(it) as CollectionConstructor).kind })
        for (k in listOf(I::class.java, Ab::class.java))
            // For interfaces and abstract classes the failure is deferred to construct, which
            // throws the message that instantiationError gives.
            assertEquals(ResultSink.instantiationError(k), assertThrows(RuntimeException::class.java) { a(k).construct() }.message)
        assertTrue(ResultSink.instantiationError(I::class.java)!!.startsWith("Interfaces"))
        assertTrue(ResultSink.instantiationError(Ab::class.java)!!.startsWith("Abstract"))
        // P has no no-argument constructor, so it is allocated without one and w keeps the default
        // 0, not 5.
        assertEquals(0, (a(P::class.java).construct() as P).w)
        s.owner = hashMapOf<Any?, Any?>(N::class.java to 1)
        // The owner map is consulted first, and an entry for N that has the wrong type makes
        // createConstructor throw ClassCastException.
        assertThrows(ClassCastException::class.java) { a(N::class.java) }
    }

    @Test
    fun unmodifiableMap() {
        val s = ResultSink()
        val o = s.owner as HashMap<String, String>
        o["a"] = "1"
        val m = s.unmodifiableMap
        o["b"] = "2"
        // unmodifiableMap is cached on first read, and the cached view does not contain b, which
        // was added after that read.
        assertSame(m, s.unmodifiableMap)
        assertEquals(mapOf("a" to "1"), m)
        assertThrows(UnsupportedOperationException::class.java) { (m as MutableMap<String, String>)["c"] = "3" }
    }

    @Test
    fun toStringKind9() = assertEquals("{a=1}", ResultSink(hashMapOf("a" to 1), null, 9, false).toString())

    @Test
    fun setCardPadding() {
        val v = CardView(RuntimeEnvironment.getApplication())
        v.c.set(8, 1, 2, 3)
        ResultSink(v).setCardPadding(4, 5, 6, 7)
        assertEquals(Rect(4, 5, 6, 7), v.d)
        // The call stores its arguments in v.d and sets the padding to them plus v.c: 4+8, 5+1,
        // 6+2, 7+3.
        assertEquals(listOf(12, 6, 8, 10), listOf(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom))
    }
}
