/*
 * Builds a PigeonException from a code, a message and details, all non-null strings.
 */
package channel

import webview.PigeonException

object PigeonConstants {
    @JvmStatic
    fun error(code: String, message: String, details: String) = PigeonException(code, message, details)
}
