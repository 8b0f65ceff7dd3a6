/*
 * Reports either a loaded emoji metadata repo or a failure, and trims trace section names to 127
 * characters.
 */
package loading

import services.EmojiMetadataRepo

abstract class LoaderCallback {
    abstract fun onLoaded(repo: EmojiMetadataRepo)
    abstract fun onFailed(throwable: Throwable)
    companion object {
        // Trace.beginSection refuses names longer than 127 chars.
        @JvmStatic fun sectionName(name: String) = name.take(127)
    }
}
