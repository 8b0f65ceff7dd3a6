package fontfiles

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

// A file or provider URI opens as a FileInputStream; its whole file is mapped read-only.
object FontFiles {
    @JvmStatic fun mmap(context: Context, uri: Uri): ByteBuffer? = try {
        (context.contentResolver.openInputStream(uri) as FileInputStream).use { it.channel.map(FileChannel.MapMode.READ_ONLY, 0, it.channel.size()) }
    } catch (e: Exception) {
        null
    }
}
