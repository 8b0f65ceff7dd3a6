/*
 * A single-method job with no arguments and no result, so a lambda can implement it.
 */
package jobs

fun interface ScheduledJob {
    fun execute()
}
