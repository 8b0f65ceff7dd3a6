@file:Suppress("DEPRECATION")

package typeface

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract
import java.io.FileInputStream
import kotlin.math.abs

open class TypefaceFactory {
    // Builds a Typeface from the file of the font closest to the style (weight, then italic); null on failure.
    open fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? = try {
        val weight = if (style and Typeface.BOLD != 0) 700 else 400
        // Weight gap counts double and an italic mismatch adds 1. BOLD targets 700, so weight 400
        // scores 600 and weight 600 scores 200.
        val font = fonts.minBy { abs(it.weight - weight) * 2 + if (it.isItalic == (style and Typeface.ITALIC != 0)) 0 else 1 }
        (context.contentResolver.openInputStream(font.uri) as FileInputStream).use {
            Typeface.Builder(it.fd).setWeight(font.weight).setItalic(font.isItalic).build()
        }
    } catch (e: Exception) {
        null
    }
    companion object {
        @JvmField val impl = TypefaceFactory()
    }
}
