// Stand-in for ExoPlayer's DefaultAudioOffloadSupportProvider: keeps what it was built with.
package app.bridge

import android.content.Context

class OffloadSupportProvider(@JvmField val context: Context, @JvmField val kind: Int)
