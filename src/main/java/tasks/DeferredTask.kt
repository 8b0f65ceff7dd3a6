/*
 * A functional interface with one method, execute, that takes and returns nothing, so a lambda can
 * implement it.
 */
package tasks

fun interface DeferredTask {
    fun execute()
}
