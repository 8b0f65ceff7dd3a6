/*
 * Keeps the ResultCallback given at construction and hands it back through callback().
 */
package selector

import outcome.ResultCallback

class SelectorController(private val callback: ResultCallback) {
    fun callback() = callback
}
