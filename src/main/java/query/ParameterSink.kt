/*
 * Declares a callback that takes one named string parameter, whose name may be null.
 */
package query

interface ParameterSink {
    fun addParameter(name: String?, value: String)
}
