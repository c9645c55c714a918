package com.tools.app.audio

import android.media.MediaPlayer

/** Owns the media player AudioPlayer plays with, from the home screen's start to its end. */
object MediaPlayerHolder {

    var player: MediaPlayer? = null
        private set

    fun prepare(): MediaPlayer = player ?: MediaPlayer().also { player = it }

    fun release() {
        player?.release()
        player = null
    }
}
