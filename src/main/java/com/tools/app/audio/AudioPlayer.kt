package com.tools.app.audio

import com.tools.app.request.translateClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Plays one clip at a time, from a file or a URL (downloaded to the cache first). [start] runs as
 * playback begins, [end] when it ends or is stopped.
 */
object AudioPlayer {

    interface PlayStateListener {
        fun onPlayStopped()
    }

    private val scope = MainScope()
    private var job: Job? = null
    private var end: (() -> Unit)? = null

    fun play(path: String, start: (() -> Unit)? = null, end: (() -> Unit)? = null) {
        stop()
        this.end = end
        job = scope.launch {
            val file = if (path.startsWith("http")) download(path) else path
            val player = MediaPlayerHolder.prepare()
            runCatching {
                player.reset()
                player.setDataSource(file)
                player.setOnCompletionListener { finish() }
                player.setOnErrorListener { _, _, _ -> finish(); true }
                player.setOnPreparedListener {
                    it.start()
                    start?.invoke()
                }
                player.prepareAsync()
            }.onFailure { finish() }
        }
    }

    private suspend fun download(url: String): String = withContext(Dispatchers.IO) {
        val file = File(AudioHelper.getCachedPath(url, "wav"))
        if (!file.exists()) {
            runCatching {
                translateClient.newCall(Request.Builder().url(url).build()).execute().use {
                    if (it.isSuccessful) file.writeBytes(it.body!!.bytes())
                }
            }
        }
        file.path
    }

    private fun finish() {
        val callback = end
        end = null
        callback?.invoke()
    }

    fun isPlaying() = MediaPlayerHolder.player?.isPlaying == true

    fun pause() {
        MediaPlayerHolder.player?.takeIf { it.isPlaying }?.pause()
    }

    fun stop() {
        job?.cancel()
        MediaPlayerHolder.player?.let { if (it.isPlaying) it.stop() }
        finish()
    }
}
