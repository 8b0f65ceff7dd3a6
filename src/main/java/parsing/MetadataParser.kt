/*
 * Locates the emoji metadata inside a font buffer by walking the font's table directory and then
 * the data maps of one table. failure wraps an exception in a failed Result.
 */
package parsing

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object MetadataParser {
    // Finds the OpenType 'meta' table, then its data map tagged 'Emji', and returns that slice.
    @JvmStatic fun read(buffer: ByteBuffer): ByteBuffer {
        // duplicate leaves the caller's position and limit untouched.
        val b = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        val base = b.position()
        // The table count is an unsigned 16-bit field at offset 4; 16-byte directory records
        // follow the 12-byte header.
        for (i in 0 until (b.getShort(base + 4).toInt() and 0xFFFF)) {
            val table = base + 12 + 16 * i
            if (b.getInt(table) != 0x6D657461) continue
            val meta = base + b.getInt(table + 8)
            for (j in 0 until b.getInt(meta + 12)) {
                val map = meta + 16 + 12 * j
                if (b.getInt(map) != 0x456D6A69) continue
                val start = meta + b.getInt(map + 4)
                // A start of 1000 with a length of 200 sets the limit to 1200, so the slice covers
                // exactly those 200 bytes.
                b.limit(start + b.getInt(map + 8))
                b.position(start)
                return b.slice()
            }
        }
        throw IOException("Cannot read metadata.")
    }
    @JvmStatic fun failure(exception: Throwable): Any = Result.failure<Any?>(exception)
}
