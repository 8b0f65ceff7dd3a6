/*
 * A functional interface with one no-argument refresh method, so a lambda can implement it.
 */
package ui

fun interface ScreenController {
    fun refresh()
}
