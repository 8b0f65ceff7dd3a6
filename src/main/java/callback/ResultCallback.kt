/*
 * A single-method callback that receives an Outcome, so a lambda can implement it.
 */
package callback

import outcome.Outcome

fun interface ResultCallback {
    fun invoke(result: Outcome)
}
