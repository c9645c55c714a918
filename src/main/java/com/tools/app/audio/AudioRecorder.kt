package com.tools.app.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.tools.app.AppContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Records the microphone (16 kHz mono PCM) into a WAV file, at most 60 s. A paused recording goes
 * on at the next start; stop hands the file to the listener.
 */
class AudioRecorder private constructor() {

    interface RecordListener {
        fun onStart()
        fun onVolumeChanged(volume: Double)
        fun onCancel()
        fun onRecordFinished(duration: Long, path: String)
        fun onRecordError()
        fun onTick(duration: Long)
    }

    private val scope = MainScope()
    private var listener: RecordListener? = null
    private var record: AudioRecord? = null
    private var job: Job? = null
    private val pcm = ByteArrayOutputStream()

    @Volatile
    var isRecording = false
        private set

    fun setListener(l: RecordListener) {
        listener = l
    }

    private fun duration(size: Int = pcm.size()) = size * 1000L / (SAMPLE_RATE * 2)

    @SuppressLint("MissingPermission")
    fun startRecording() {
        if (isRecording) return
        val size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size
        )
        if (size <= 0 || audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release()
            listener?.onRecordError()
            return
        }
        record = audioRecord
        audioRecord.startRecording()
        isRecording = true
        listener?.onStart()
        job = scope.launch(Dispatchers.IO) {
            val buffer = ByteArray(size)
            while (isRecording) {
                val read = audioRecord.read(buffer, 0, size)
                if (read <= 0) continue
                val samples = ByteBuffer.wrap(buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                var sum = 0.0
                for (i in 0 until samples.limit()) sum += samples[i] * samples[i].toDouble()
                val volume = sqrt(sum / samples.limit().coerceAtLeast(1)) / Short.MAX_VALUE
                synchronized(pcm) { if (isRecording) pcm.write(buffer, 0, read) }
                val duration = duration()
                withContext(Dispatchers.Main) {
                    listener?.onVolumeChanged(volume)
                    listener?.onTick(duration)
                    if (duration >= MAX_DURATION) stopRecording()
                }
            }
        }
    }

    fun pauseRecording() {
        isRecording = false
        job?.cancel()
        job = null
        record?.release()
        record = null
    }

    /** Nothing recorded cancels; otherwise the WAV file goes to onRecordFinished. */
    fun stopRecording() {
        pauseRecording()
        val bytes = synchronized(pcm) { pcm.toByteArray().also { pcm.reset() } }
        if (bytes.isEmpty()) {
            listener?.onCancel()
            return
        }
        val file = File(AppContext.instance.cacheDir, "voice/${System.currentTimeMillis()}.wav")
        file.parentFile?.mkdirs()
        file.writeBytes(wavHeader(bytes.size) + bytes)
        listener?.onRecordFinished(duration(bytes.size), file.path)
    }

    private fun wavHeader(length: Int): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + length).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(length).array()

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val MAX_DURATION = 60_000L
        val instance by lazy { AudioRecorder() }
    }
}
