package subtitles

// A subtitle parser factory; unsupported is the shared one that supports no formats.
class SubtitleParsers private constructor() {
    companion object {
        /**
         * The shared instance; the private constructor keeps other code from making more.
         */
        @JvmField
        val unsupported = SubtitleParsers()
    }
}
