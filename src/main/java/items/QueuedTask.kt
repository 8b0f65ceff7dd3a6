/*
 * Holds one Runnable as an immutable field.
 */
package items

class QueuedTask(@JvmField val action: Runnable)
