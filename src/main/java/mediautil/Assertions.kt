/*
 * checkState throws IllegalStateException when the expression is false.
 */
package mediautil

object Assertions {
    @JvmStatic
    fun checkState(expression: Boolean) = check(expression)
}
