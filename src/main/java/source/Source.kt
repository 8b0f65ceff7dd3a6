/*
 * Declares a media source that applies itself to a given MediaPlayer.
 */
package source

import android.media.MediaPlayer

interface Source {
    fun setForMediaPlayer(mediaPlayer: MediaPlayer)
}
