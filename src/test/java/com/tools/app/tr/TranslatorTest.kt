package com.tools.app.tr

import com.tools.app.hearTone
import com.tools.app.waitUntil
import android.app.Application
import android.net.Uri
import android.os.Looper
import com.tools.app.App2
import com.tools.app.audio.AudioHelper
import com.tools.app.audio.AudioPlayer
import com.tools.app.audio.AudioRecorder
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.request.ApiTranslator
import com.tools.app.request.BaiduTranslator
import com.tools.app.request.BaseRealtimeTranslator
import com.tools.app.request.DocResult
import com.tools.app.request.DocTranslateBase
import com.tools.app.request.OfflineLangChecker
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.request.TextTranslateListener
import com.tools.app.request.TextTranslateResult
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationResultListener
import com.tools.app.request.TranslatorManager
import com.tools.app.request.getTranslator
import com.tools.app.request.translateClient
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import standin.translate.TranslateServer

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranslatorTest {

    private lateinit var server: TranslateServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        App2.setup(app)
        server = TranslateServer().start()
        hearTone()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 10) }
    }

    @After
    fun tearDown() {
        server.close()
        getTranslator().release()
    }

    private fun text(text: String, from: String, to: String, translator: OfflineLangChecker = getTranslator()): String? {
        var out: String? = null
        translator.translateText(text, from, to, object : TextTranslateListener {
            override fun onStart() { out = "refused" }
            override fun onResult(from: String, to: String, result: List<TextTranslateResult>) {
                out = result.joinToString("\n") { it.target }
            }
            override fun onError() { out = "error" }
        })
        waitUntil { out != null }
        return out
    }

    @Test
    fun textTranslatesOnlineThenOfflineOnceItsPackageIsInstalled() {
        assertEquals("Yvccf nficu", text("Hello world", "en", "fr"))
        // the shipped tid picks ApiTranslator; builds without one use Baidu's service
        assertEquals("Yvccf nficu", text("Hello world", "en", "fr", BaiduTranslator))
        // the content check refuses this text before any translation
        assertEquals("refused", text("a forbidden word", "en", "fr"))
        // the check's call is logged with its answer
        assertTrue(ShadowLog.getLogsForTag("Translator").any { it.msg.startsWith("=====>\nPOST") && it.msg.contains("conclusionType") })

        getTranslator().enqueue("fr", ApiTranslator.download("fr"))
        waitUntil { runBlocking { getTranslator().isInstalled("fr") } && !ApiTranslator.isAnyDownloading() }
        assertTrue(EventLogger.isDownloaded("fr"))
        Data.setVip(true)
        server.close()
        assertEquals("Yvccf nficu", text("Hello world", "en", "fr"))
        assertEquals("Hello world", text("Yvccf nficu", "fr", "en"))
    }

    @Test
    fun recordedVoiceIsTranslatedAndItsSpeechPlays() {
        var recorded: String? = null
        var recordedMs = 0L
        AudioRecorder.instance.setListener(object : AudioRecorder.RecordListener {
            override fun onStart() {}
            override fun onVolumeChanged(volume: Double) {}
            override fun onCancel() {}
            override fun onRecordFinished(duration: Long, path: String) { recorded = path }
            override fun onRecordError() { recorded = "error" }
            override fun onTick(duration: Long) { recordedMs = duration }
        })
        AudioRecorder.instance.startRecording()
        waitUntil { recordedMs >= 1000 }
        AudioRecorder.instance.stopRecording()
        waitUntil { recorded != null }
        assertTrue(File(recorded!!).length() > 32000)

        var result: SpeechTranslateResult? = null
        getTranslator().translateSpeech(recorded!!, "en", "fr", object : SpeechTranslateListener {
            override fun onResult(r: SpeechTranslateResult) { result = r }
            override fun onError() {}
        })
        waitUntil { result != null }
        assertTrue(result!!.source, result!!.source.startsWith("voice of 1."))
        var started = false
        var ended = false
        AudioPlayer.play(result!!.targetTTSPath!!, { started = true }, { ended = true })
        waitUntil { started }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ended)
    }

    @Test
    fun pictureIsTranslatedWithItsPastedImage() {
        val picture = File(app.cacheDir, "menu.png")
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture)
        var result: TranslationResult? = null
        getTranslator().translateImage(picture.path, "en", "fr", object : TranslationResultListener {
            override fun onResult(r: TranslationResult) { result = r }
            override fun onError() {}
        })
        waitUntil { result != null }
        assertEquals("picture of 64 by 48 pixels", result!!.sumSrc)
        assertEquals("gztkliv fw 64 sp 48 gzovcj", result!!.sumDst)
        assertEquals(64, ImageIO.read(File(result!!.pasteImgPath)).width)
    }

    @Test
    fun documentIsTranslatedIntoADownloadableResult() {
        val doc = File(app.cacheDir, "note.txt").apply { writeText("Good morning\nSee you") }
        var result: DocResult? = null
        getTranslator().translateDocument(Uri.fromFile(doc), doc.path, "en", "fr", object : DocTranslateBase() {
            override fun onFailure() {}
            override fun onSuccess(docResult: DocResult) { result = docResult }
        })
        waitUntil { result != null }
        assertEquals("txt", result!!.format)
        val body = translateClient.newCall(Request.Builder().url(result!!.dstUrl).build()).execute().body!!.string()
        assertEquals("Xffu dfiezex\nJvv pfl", body)
    }

    @Test
    fun speechIsSynthesisedAndPlayed() {
        var url: String? = null
        AudioHelper.requestTts("Bonjour", "fr") { url = it }
        waitUntil { url != null }
        var started = false
        AudioPlayer.play(url!!, { started = true })
        waitUntil { started }
        // 100 ms of tone a character, 16-bit at 16 kHz, after the 44-byte header
        assertEquals(44L + 7 * 3200, File(AudioHelper.getCachedPath(url!!, "wav")).length())
        AudioPlayer.stop()
    }

    @Test
    fun realtimeTranslatorStreamsTheMicrophoneAndReportsResults() {
        val results = mutableListOf<Pair<String, Boolean>>()
        var connected = false
        val translator = TranslatorManager.translator
        translator.setTranslateListener(object : BaseRealtimeTranslator.Listener {
            override fun onVolume(volume: Double) {}
            override fun onDisconnected() {}
            override fun onResult(source: String, target: String, sentenceFinish: Boolean) {
                results.add(target to sentenceFinish)
            }
            override fun onConnected() { connected = true }
            override fun onRecordingStopped() {}
        })
        translator.start("en", "fr")
        waitUntil { results.any { it.second } }
        translator.stopRecord()
        assertTrue(connected)
        assertTrue(results.first().first, results.first().first.startsWith("yvriu 0.5 jvtfeuj"))
    }

    @Test
    fun everyJobReportsAnErrorWhenTheServerIsDown() {
        server.close()
        assertEquals("error", text("Hello", "en", "fr"))
        var speech = false
        getTranslator().translateSpeech(File(app.cacheDir, "none.wav").path, "en", "fr", object : SpeechTranslateListener {
            override fun onResult(result: SpeechTranslateResult) {}
            override fun onError() { speech = true }
        })
        var picture = false
        getTranslator().translateImage(File(app.cacheDir, "none.png").path, "en", "fr", object : TranslationResultListener {
            override fun onResult(result: TranslationResult) {}
            override fun onError() { picture = true }
        })
        var doc = false
        getTranslator().translateDocument(Uri.EMPTY, File(app.cacheDir, "none.txt").path, "en", "fr", object : DocTranslateBase() {
            override fun onFailure() { doc = true }
            override fun onSuccess(docResult: DocResult) {}
        })
        var tts: String? = null
        AudioHelper.requestTts("Hello", "fr") { tts = it }
        getTranslator().enqueue("de", ApiTranslator.download("de"))
        waitUntil { speech && picture && doc && tts != null && !ApiTranslator.isAnyDownloading() }
        assertEquals("", tts)
        assertFalse(runBlocking { getTranslator().isInstalled("de") })

        var connected = false
        var disconnected = false
        TranslatorManager.translator.setTranslateListener(object : BaseRealtimeTranslator.Listener {
            override fun onVolume(volume: Double) {}
            override fun onDisconnected() { disconnected = true }
            override fun onResult(source: String, target: String, sentenceFinish: Boolean) {}
            override fun onConnected() { connected = true }
            override fun onRecordingStopped() {}
        })
        TranslatorManager.translator.start("en", "fr")
        // ten retries 2 s apart, then the listener learns the session ended
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); disconnected }
        TranslatorManager.translator.stopRecord()
        assertFalse(connected)
    }
}
