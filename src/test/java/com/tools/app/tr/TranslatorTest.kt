/*
 * Calls the translator layer directly, with no pages, against a local TranslateServer. It covers
 * text translated online and then offline once a package is installed, and every job type failing
 * while the server is closed. It also covers the realtime translator retrying and then stopping.
 * Each test sets up AppContext and starts a new server, then closes it and releases the shared
 * translator. The text helper folds the listener's three callbacks into one string, so outcomes
 * compare directly.
 */
package com.tools.app.tr

import com.tools.app.waitUntil
import android.app.Application
import android.net.Uri
import android.os.Looper
import com.tools.app.AppContext
import com.tools.app.audio.AudioHelper
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.request.ApiTranslator
import com.tools.app.request.BaiduTranslator
import com.tools.app.request.BaseRealtimeTranslator
import com.tools.app.request.DocResult
import com.tools.app.request.DocTranslateBase
import com.tools.app.request.Translator
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.request.TextTranslateListener
import com.tools.app.request.TextTranslateResult
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationResultListener
import com.tools.app.request.TranslatorManager
import com.tools.app.request.getTranslator
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
import standin.translate.TranslateServer

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranslatorTest {

    private lateinit var server: TranslateServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.setup(app)
        server = TranslateServer().start()
    }

    @After
    fun tearDown() {
        server.close()
        getTranslator().release()
    }

    /**
     * Maps each callback to a value the tests compare: onStart to "refused", onError to "error"
     * and a result to its targets joined one per line. waitUntil returns once any of them has set
     * out.
     */
    private fun text(text: String, from: String, to: String, translator: Translator = getTranslator()): String? {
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

        // enqueue starts the French package download; the wait needs both the install check and no
        // download still running, so the package is complete before use.
        getTranslator().enqueue("fr", ApiTranslator.download("fr"))
        waitUntil { runBlocking { getTranslator().isInstalled("fr") } && !ApiTranslator.isAnyDownloading() }
        assertTrue(EventLogger.isDownloaded("fr"))
        // With VIP on and the server closed, the same pair must come from the installed package,
        // and the reverse direction checks that fr to en works offline too.
        Data.setVip(true)
        server.close()
        assertEquals("Yvccf nficu", text("Hello world", "en", "fr"))
        assertEquals("Hello world", text("Yvccf nficu", "fr", "en"))
    }

    @Test
    fun everyJobReportsAnErrorWhenTheServerIsDown() {
        server.close()
        // Every other job type reports failure through its own listener, and the flags below let
        // one wait cover them all.
        assertEquals("error", text("Hello", "en", "fr"))
        var speech = false
        // none.wav, none.png and none.txt are never written by this test.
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
        // The failed speech request hands back an empty string rather than null.
        assertEquals("", tts)
        // The German download could not complete, so nothing is installed for it.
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
        // The session never connected, so only onDisconnected was called.
        assertFalse(connected)
    }

    @Test
    fun realtimeStoppedDuringARetryWaitDoesNotReconnect() {
        server.close()
        // Counts the "connect " log lines, which the check below expects to be exactly one.
        val connects = { ShadowLog.getLogsForTag("Translator").count { it.msg.startsWith("connect ") } }
        TranslatorManager.translator.start("en", "fr")
        // Waits for the first failure, then 200 ms more, so the stop lands while a retry is
        // pending.
        waitUntil { ShadowLog.getLogsForTag("Translator").any { it.msg.startsWith("Realtime onFailure") } }
        Thread.sleep(200)
        TranslatorManager.translator.stopRecord()
        // Three seconds of fake time pass the 2 s retry delay, so a single connect means the stop
        // cancelled the pending retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, connects())
    }
}
