/*
 * Collects integer ids without duplicates and keeps them in the order they were first added.
 */
package tracking

class IdTracker {
    @JvmField val ids: MutableSet<Int> = LinkedHashSet()
    fun add(id: Int) {
        ids.add(id)
    }
}
