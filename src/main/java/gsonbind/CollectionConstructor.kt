/*
 * Creates an empty collection or map chosen by kind: 13 to 19 pick the sorted, linked, deque, list
 * and concurrent types, and any other kind, 12 and 20 included, gives a LinkedHashMap.
 */
package gsonbind

import gsoninternal.ObjectConstructor
import java.util.ArrayDeque
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

class CollectionConstructor(@JvmField val kind: Int) : ObjectConstructor {
    override fun construct(): Any? = when (kind) {
        13 -> TreeSet<Any?>()
        14 -> LinkedHashSet<Any?>()
        15 -> ArrayDeque<Any?>()
        16 -> ArrayList<Any?>()
        17 -> ConcurrentSkipListMap<Any?, Any?>()
        18 -> ConcurrentHashMap<Any?, Any?>()
        19 -> TreeMap<Any?, Any?>()
        else -> LinkedHashMap<Any?, Any?>() // 12 (String keys, insertion order) and 20
    }
}
