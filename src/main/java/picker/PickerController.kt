/*
 * Holds a result callback and hands it back through callback().
 */
package picker

import outcome.ResultCallback

class PickerController(private val callback: ResultCallback) {
    fun callback() = callback
}
