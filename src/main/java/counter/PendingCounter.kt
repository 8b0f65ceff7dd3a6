/*
 * A mutable count of pending items, which starts at zero unless a value is given.
 */
package counter

class PendingCounter(@JvmField var pending: Int = 0)
