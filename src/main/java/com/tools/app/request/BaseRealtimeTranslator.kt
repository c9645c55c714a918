/*
 * Streams microphone audio over a WebSocket to a translation server and passes the server's text
 * replies to a subclass through handleResult. start() stores the languages and opens a socket;
 * onOpen sends the subclass's start message, while startRecord() reads 16 kHz mono 16-bit PCM on
 * an IO coroutine, reports a volume and sends each chunk as binary. stopRecord() ends capture,
 * sends the finish message and closes the socket 300 ms later. Callbacks act only for the socket
 * currently stored, so late events from a replaced socket are ignored.
 */
package com.tools.app.request

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.tools.app.R
import com.tools.app.common.ToastUtils
import com.tools.app.common.incrementCounter
import com.tools.app.utils.Logger
import kotlin.math.log10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString

abstract class BaseRealtimeTranslator : WebSocketListener() {


    private var webSocket: WebSocket? = null
    /**
     * Set by start() and cleared by stopRecord(); the close and failure handlers reconnect only
     * while it is true.
     */
    private var translating = false
    private var connected = false
    /**
     * Shared by onClosing (retries while below 5) and onFailure (retries while below 10), and
     * reset only in start(), so retries from both paths count together.
     */
    private var retryCount = 0
    /**
     * Minimum capture buffer size for this format, also used as the size of each read.
     */
    private var bufferSize = 0
    private var audioRecord: AudioRecord? = null
    private var recordJob: Job? = null

    val sampleRate = 16000

    private val okhttp by lazy { OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build() }

    var sourceLanguage: String = "zh"
        private set
    var targetLanguage: String = "en"
        private set
    var listener: Listener? = null
        private set

    // connect() holds the lock until webSocket is set, so a callback that comes sooner waits for it.
    @Synchronized
    private fun connect() {
        Logger.log("connect $url")
        webSocket = okhttp.newWebSocket(
            request = Request.Builder().url(url).build(), listener = this
        )
    }

    /**
     * Uses the same lock as connect(), so a callback from a socket that a reconnect has replaced
     * gets false.
     */
    @Synchronized
    private fun isCurrent(socket: WebSocket) = webSocket == socket

    private fun closeSocket() {
        webSocket?.close(1000, "user close")
    }

    private fun sendBytes(data: ByteArray) {
        webSocket?.send(data.toByteString())
    }

    fun sendText(message: String) {
        webSocket?.send(message)
    }

    fun setLanguages(from: String, to: String) {
        this.sourceLanguage = from
        this.targetLanguage = to
    }

    fun setTranslateListener(l: Listener) {
        this.listener = l
    }

    fun start(fromLanguage: String, toLanguage: String) {
        translating = true
        retryCount = 0
        this.sourceLanguage = fromLanguage
        this.targetLanguage = toLanguage
        connect()
    }

    @SuppressLint("MissingPermission")
    fun startRecord() {
        // A second call while recording returns here instead of opening a second AudioRecord and
        // read loop.
        if (audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            return
        }
        bufferSize = AudioRecord.getMinBufferSize(
            /* sampleRateInHz = */ sampleRate,
            /* channelConfig = */ AudioFormat.CHANNEL_IN_MONO,
            /* audioFormat = */ AudioFormat.ENCODING_PCM_16BIT
        )



        val record = AudioRecord(
            /* audioSource = */ MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            /* sampleRateInHz = */ sampleRate,
            /* channelConfig = */ AudioFormat.CHANNEL_IN_MONO,
            /* audioFormat = */ AudioFormat.ENCODING_PCM_16BIT,
            /* bufferSizeInBytes = */ bufferSize
        )
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            ToastUtils.show(R.string.audio_record_fail)
            record.release()
            // Besides resetting state, stopRecord() sends the finish message and closes the
            // socket, so a failed microphone ends the whole session.
            stopRecord()
            return
        }

        this.audioRecord = record
        record.startRecording()

        recordJob = scope.launch(Dispatchers.IO) {
            val buffer = ByteArray(bufferSize)
            // Checks the field, not the local record, so once stopRecord() nulls audioRecord the
            // loop ends after the current read.
            while (audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                val readBytes: Int = record.read(/* audioData = */ buffer,
                    /* offsetInBytes = */  0,
                    /* sizeInBytes = */ bufferSize)
                if (readBytes > 0) {
                    // rough loudness in dB from the squared sample bytes
                    val amplitude = buffer.sumOf { (it.toInt() * it.toInt()).toLong() }
                    // Example: a full buffer whose bytes are all 10 gives a mean square of 100, so
                    // 10 * log10(100) = 20; a silent buffer gives log10(0), which is negative
                    // infinity and is raised to 0.
                    val volume = 10 * log10(amplitude / readBytes.toDouble()).coerceAtLeast(0.0)
                    withContext(Dispatchers.Main) {
                        listener?.onVolume(volume)
                    }
                    // Only the bytes filled by this read are sent, as a new array, because the
                    // buffer is overwritten on the next pass.
                    sendBytes(buffer.copyOf(readBytes))
                }

            }
        }
    }

    fun stopRecord() {
        // Cleared first so the close and failure callbacks that follow do not start a reconnect.
        translating = false
        connected = false
        audioRecord?.release()
        audioRecord = null
        recordJob?.cancel()
        recordJob = null
        webSocket?.send(getFinishMessage())
        // The 300 ms delay gives the finish message time to go out before the normal close with
        // code 1000.
        handler.postDelayed({ closeSocket() }, 300)
    }

    abstract fun getFinishMessage(): String

    fun release() {
        listener = null
        // Cleared before stopping so no later callback reaches the old listener.
        stopRecord()
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        Logger.log("Realtime onClosed code=$code")
        if (isCurrent(webSocket)) {
            connected = false
            this.webSocket?.cancel()
            // With the field null, later sendText, sendBytes and stopRecord calls do nothing on
            // this socket.
            this.webSocket = null
            handler.post {
                listener?.onDisconnected()
            }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        Logger.log("Realtime onClosing $code $reason")
        if (isCurrent(webSocket)) {
            // A close started by the server reconnects while the session is on and fewer than 5
            // retries are used; otherwise the session stops.
            if (translating && retryCount < 5) {
                retryCount++
                // The old socket answers the server's close before connect() replaces it.
                webSocket.close(1000, null)
                connect()
            } else {
                stopRecord()
            }
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        Logger.log("Realtime onFailure $t")
        if (isCurrent(webSocket)) {
            if (translating && retryCount < 10) {
                // After a failure, retries wait 2 s each, up to 10 attempts, while this session
                // is still on.
                handler.postDelayed({
                    // Within the 2 s wait the session may have stopped or another reconnect may
                    // have replaced this socket; either way this retry is dropped.
                    if (!translating || !isCurrent(webSocket)) return@postDelayed
                    Logger.log("Realtime onFailure reconnect $retryCount")
                    retryCount++
                    connect()
                }, 2000)
            } else {
                closeSocket()
                connected = false
                // A failed socket never reports onClosed, so the listener is told here.
                handler.post { listener?.onDisconnected() }
            }
        }
    }

    abstract val url: String

    abstract fun languageChangeMessage(): String

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        Logger.log("Realtime onMessage text ${text}")
        if (text.isNotEmpty()) {
            handleResult(text)
        }
    }

    abstract fun handleResult(text: String)


    abstract fun getStartMessage(): String

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        Logger.log("Realtime onOpen")
        if (isCurrent(webSocket)) {
            // OkHttp calls this off the main thread, so listener calls go through the main-looper
            // handler.
            connected = true
            handler.post {
                listener?.onConnected()
            }
            val msg = getStartMessage()
            Logger.log("send $msg")
            // report the session start to the subclass before the start message goes out
            handleResult("{\"code\":200,\"data\":{\"status\":\"START\"}}")
            webSocket.send(msg)
            // Runs on each successful open, reconnects included.
            incrementCounter()
        }

    }


    private val scope = MainScope()

    /**
     * Runs listener callbacks on the main thread and schedules the delayed close and failure
     * reconnects.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * onVolume, onConnected and onDisconnected are posted to the main thread by this class.
     */
    interface Listener {
        fun onVolume(volume: Double)
        fun onDisconnected()
        fun onResult(source: String, target: String, sentenceFinish: Boolean)
        fun onConnected()
        fun onRecordingStopped()
    }


}
