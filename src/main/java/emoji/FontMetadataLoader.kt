/*
 * Fetches a font through FontsContract for a FontRequest and keeps a loader callback that cleanUp
 * clears under lock. fetchFont returns the first font of a successful result and throws on a
 * non-OK status or an empty font list.
 */
@file:Suppress("DEPRECATION")

package emoji

import android.content.Context
import android.provider.FontRequest
import android.provider.FontsContract
import loading.LoaderCallback

open class FontMetadataLoader(@JvmField val context: Context, @JvmField val request: FontRequest, @JvmField var callback: LoaderCallback?) {
    @JvmField val lock = Any()
    open fun fetchFont(): FontsContract.FontInfo {
        // The null argument is the cancellation signal, so this fetch cannot be cancelled.
        val result = FontsContract.fetchFonts(context, null, request)
        if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }
    fun cleanUp() = synchronized(lock) { callback = null }
}
