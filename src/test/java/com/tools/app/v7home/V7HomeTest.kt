/*
 * Tests MainFragment7, the V7 home feed, hosted in a BaseActivity against a local TranslateServer
 * and PayStandIn. Text, voice, pictures and documents are sent, stored as Translate7 rows and
 * answered in the feed. Failures show a reload, and drawer and index entries open their pages.
 * Rows are filtered by type and man: man 0 is the user's item and man 1 the answer, which points
 * back through parentId or talkSourceId. Each answer bean has a status, 1 when answered and 2 when
 * failed.
 */
package com.tools.app.v7home

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.DocBean
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import com.github.barteksc.pdfviewer.PDFView
import com.tools.app.R
import com.tools.app.audio.AudioHelper
import com.tools.app.base.BaseActivity
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.db.Translate7
import com.tools.app.v7ui.activity.ImageBeanListToken
import com.tools.app.v7ui.activity.MainFragment7
import com.tools.app.docxText
import com.tools.app.writeDocx
import com.tools.app.writePdf
import com.zenlenor.king.translator.App
import com.zenlenor.king.translator.ex.activity.AboutV7Page
import com.zenlenor.king.translator.ex.activity.CameraV7Page
import com.zenlenor.king.translator.ex.activity.ChatPage
import com.zenlenor.king.translator.ex.activity.DocTranslateResultPage
import com.zenlenor.king.translator.ex.activity.FeedBackPage
import com.zenlenor.king.translator.ex.activity.OfflineManageV7Page
import com.zenlenor.king.translator.ex.activity.PurchasePage
import com.zenlenor.king.translator.ex.activity.TranslationHistoryPage
import com.zenlenor.king.translator.ui.PhraseGroupPage
import com.zenlenor.king.translator.ui.RealtimePage
import java.awt.image.BufferedImage
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.math.sin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import paymodel.UserInfo
import standin.pay.PayStandIn
import standin.translate.TranslateServer

/** The V7 home (MainFragment7) against the translation and pay stand-ins. */
@RunWith(RobolectricTestRunner::class)
class V7HomeTest {
    private lateinit var server: TranslateServer
    private lateinit var activity: BaseActivity
    private lateinit var home: MainFragment7
    private val dao get() = AppDatabase.getInstance().translate7Dao()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PayStandIn.start()
        server = TranslateServer().start()
        // the user agreed to the privacy terms before: the app is initialised as at such a launch
        EventLogger.setPrivacyAccepted(true)
        App.getInstance().initApp()
        // Cleared after initApp, so rows left by earlier tests or by start-up do not appear in the
        // feed.
        AppDatabase.getInstance().clearAllTables()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        home = MainFragment7()
        // commitNow attaches the fragment synchronously, so its binding exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        home.binding.langBar.setToLang("fr")
        idle()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Only 60 ms of fake time, too short for the 500 ms feed scroll, which the tests wait out
     * separately.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))

    /** Runs the main looper until [done] holds: the answers come from other threads. */
    private fun waitUntil(done: () -> Boolean) {
        // Allows 30 s of real time because answers come from other threads; on timeout the message
        // lists the home rows as type/man and source, plus the latest toast.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out: " + runBlocking { dao.homeList(100).first() }.map { "${it.type}/${it.man} ${it.source}" }
                + " " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The short real sleep gives background threads time to post work between looper
            // passes.
            Thread.sleep(10)
        }
        idle()
    }

    /**
     * Takes the home list once, up to 100 rows, and keeps those of one type and side.
     */
    private fun rows(type: Int, man: Int) =
        runBlocking { dao.homeList(100).first() }.filter { it.type == type && it.man == man }

    private val feed get() = activity.findViewById<RecyclerView>(R.id.recycler_view)

    /** Visible views in the feed (welcome and index rows first, then the chat rows). */
    private fun feedViews(): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            // A hidden view's whole subtree is skipped, so text in gone rows never matches.
            if (v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(feed)
        return out
    }

    private fun feedTexts() = feedViews().filterIsInstance<TextView>().map { it.text.toString() }

    private fun send(text: String) {
        activity.findViewById<EditText>(R.id.input_edit).setText(text)
        activity.findViewById<View>(R.id.send_button).performClick()
    }

    /**
     * Writes a black JPEG of the given size to the cache; the picture answers must mention its
     * width and height.
     */
    private fun jpeg(name: String, w: Int, h: Int) = File(app.cacheDir, name).also {
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }

    @Test
    fun textIsSentAndAnsweredInTheFeed() {
        send("Hello world")
        // Type 0 holds text, and the wait ends once the answer's TextBean has status 1.
        waitUntil { rows(0, 1).any { gson().fromJson(it.source, TextBean::class.java).status == 1 } }
        val question = rows(0, 0).single()
        assertEquals("Hello world", gson().fromJson(question.source, TextBean::class.java).source)
        assertEquals(question.id, rows(0, 1).single().parentId)
        // welcome + index + question + answer
        assertEquals(4, feed.adapter!!.itemCount)
        // the feed scrolls down to the answer once it is in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Position 3, the answer, is the last fully visible row after the scroll.
        assertEquals(3, (feed.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())
        assertTrue(feedTexts().containsAll(listOf("Hello world", "Yvccf nficu")))
        // The input box is cleared once the text is sent.
        assertEquals("", activity.findViewById<EditText>(R.id.input_edit).text.toString())
    }

    @Test
    fun failedRequestIsShownAsFailedAndItsReloadRetries() {
        server.close()
        send("Hello world")
        waitUntil { rows(0, 1).isNotEmpty() }
        // Status 2 marks the answer failed, and the feed shows the failure text with its reload
        // link.
        assertEquals(2, gson().fromJson(rows(0, 1).single().source, TextBean::class.java).status)
        assertTrue(feedTexts().contains("翻译失败,请点击"))

        server = TranslateServer().start()
        // single requires exactly one visible reload view in the feed.
        feedViews().single { it.id == R.id.reload_text }.performClick()
        waitUntil { rows(0, 1).any { gson().fromJson(it.source, TextBean::class.java).status == 1 } }
        // the failed answer was replaced, the question kept
        assertEquals(1, rows(0, 1).size)
        assertEquals(1, rows(0, 0).size)
        assertTrue(feedTexts().contains("Yvccf nficu"))
    }

    @Test
    fun voiceMessageIsAnswered() {
        // a second of a 440 Hz tone, as the recorder writes it (16 kHz mono PCM WAV)
        val wav = File(app.cacheDir, "voice.wav")
        // One second at 16 kHz is 16000 samples of 2 bytes, 32000 bytes; each sample is a sine of
        // amplitude 8000 stored low byte first.
        val pcm = ByteArray(32000)
        for (i in 0 until 16000) {
            val s = (sin(i * 2 * Math.PI * 440 / 16000) * 8000).toInt()
            pcm[2 * i] = s.toByte(); pcm[2 * i + 1] = (s shr 8).toByte()
        }
        RandomAccessFile(wav, "rw").use { f ->
            val h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            // The 44-byte header holds a RIFF size of 36 plus the data size and a 16-byte fmt
            // chunk. The fmt chunk gives PCM format 1, one channel, 16000 Hz, a byte rate of 32000
            // (16000 × 2), block align 2 and 16 bits. The data chunk's size follows.
            h.put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(pcm.size)
            f.write(h.array()); f.write(pcm)
        }
        home.binding.langBar.setToLang("fr")
        // Called directly with the written file, in place of recording through the UI.
        home.onVoiceSent(1000, wav.path)
        // voice needs a known source language: "auto" became Chinese on the bar
        assertEquals("zh", home.binding.langBar.fromLang)
        // Type 6 holds voice; the answer's talkSourceId must point at the user's voice row, which
        // must itself reach status 1.
        waitUntil { rows(6, 1).any { gson().fromJson(it.source, VoiceBean::class.java).status == 1 } }
        val source = rows(6, 0).single()
        val answer = gson().fromJson(rows(6, 1).single().source, VoiceBean::class.java)
        assertEquals(source.id, answer.talkSourceId)
        assertEquals(1, gson().fromJson(source.source, VoiceBean::class.java).status)
        assertTrue(feedTexts().contains(answer.result!!.target))
    }

    @Test
    fun picturesFromTheCameraAndTheAlbumAreAnswered() {
        activity.findViewById<View>(R.id.camera_button).performClick()
        // The camera page is started for a result, and the test answers it with a one-file result
        // list and the language pair.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraV7Page::class.java.name, camera.intent.component!!.className)
        val shot = jpeg("shot.jpg", 320, 240)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra("resultList", arrayListOf(shot.path)).putExtra("fromLang", "en").putExtra("toLang", "fr"))
        waitUntil { rows(1, 1).any { gson().fromJson(it.source, ImageBean::class.java).status == 1 } }
        val single = gson().fromJson(rows(1, 1).single().source, ImageBean::class.java)
        assertTrue(single.content.text.contains("320") && single.content.text.contains("240"))
        // the feed shows the pasted picture from its file
        assertEquals(320, BitmapFactory.decodeFile(single.content.url).width)
        // The user's type 1 row stores the photo's path as its source.
        assertEquals(shot.path, rows(1, 0).single().source)

        activity.findViewById<View>(R.id.album_button).performClick()
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        val picked = Intent().apply {
            // Two images picked in one ClipData, 100×50 and 60×60, give a single type 2 answer row
            // holding two ImageBeans in pick order.
            clipData = ClipData.newRawUri("", Uri.fromFile(jpeg("a.jpg", 100, 50))).apply {
                addItem(ClipData.Item(Uri.fromFile(jpeg("b.jpg", 60, 60))))
            }
        }
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, picked)
        // Every bean in the list must be answered, not just the first.
        waitUntil {
            rows(2, 1).any { row -> gson().fromJson<ArrayList<ImageBean>>(row.source, ImageBeanListToken().type).all { it.status == 1 } }
        }
        val beans = gson().fromJson<ArrayList<ImageBean>>(rows(2, 1).single().source, ImageBeanListToken().type)
        assertTrue(beans[0].content.text.contains("100") && beans[1].content.text.contains("60"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the feed scrolls to it after 500 ms
        assertTrue(feedTexts().contains("2/2"))

        // "to text" turns the answered pictures into a text row
        feedViews().last { it.id == R.id.retry_button }.performClick()
        // The newest retry button in the feed belongs to the album answer; the wait ends once a
        // type 5 answer row exists.
        waitUntil { rows(5, 1).isNotEmpty() }
    }

    @Test
    fun documentsAreUploadedAnsweredAndOpenedOnTheirTranslation() {
        // Uploads through the file dialog and waits for the type 3 answer carrying this file's
        // name. It then opens the result page and checks that it receives the same dstUrl.
        fun upload(file: File): DocTranslateResultPage {
            activity.findViewById<View>(R.id.file_button).performClick()
            idle()
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.upload).performClick()
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            val doc = { rows(3, 1).map { gson().fromJson(it.source, DocBean::class.java) }.singleOrNull { it.name == file.name } }
            waitUntil { doc()?.status == 1 }
            assertTrue(feedTexts().contains(file.name))

            feedViews().last { it.id == R.id.image_layout }.performClick()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(DocTranslateResultPage::class.java.name, opened.component!!.className)
            assertEquals(doc()!!.docTranslation!!.dstUrl, (opened.getSerializableExtra("param_item") as DocTranslation).dstUrl)
            return Robolectric.buildActivity(DocTranslateResultPage::class.java, opened).setup().get()
        }
        // each opens on its translation: the pdf's pages and the docx's text, translated
        val pdf = upload(writePdf(File(app.filesDir, "report.pdf"), "Hello world", "Good morning"))
        val pdfView = pdf.findViewById<PDFView>(R.id.pdf_view)
        // PDFView keeps its page label in a private field read by reflection, and the label "1 /
        // 2" shows the PDF has loaded.
        val label = PDFView::class.java.getDeclaredField("label").apply { isAccessible = true }
        waitUntil { label.get(pdfView) == "1 / 2" }
        // The translated PDF is cached at a path derived from dstUrl with the pdf extension, and
        // PDFBox reads its text back to find the translated line.
        val cached = File(AudioHelper.getCachedPath((pdf.intent.getSerializableExtra("param_item") as DocTranslation).dstUrl, "pdf"))
        assertTrue(Loader.loadPDF(cached).use { PDFTextStripper().getText(it) }.contains("Yvccf nficu"))
        val docx = upload(writeDocx(File(app.filesDir, "memo.docx"), "Good morning"))
        // The docx result is shown by loading a URL into the WebView; the bytes at that URL are
        // read and their text compared.
        assertEquals("Xffu dfiezex", docxText(URL(shadowOf(docx.findViewById<WebView>(R.id.web_view)).lastLoadedUrl).readBytes()))
    }

    @Test
    fun offlineModeRefusedForALanguageWithoutAPackageLeavesTheInputOnline() {
        // VIP is set on the shared user flow and restored in finally, since Data outlives the
        // test.
        Data.getUserInfoFlow().value = UserInfo(isVip = true)
        try {
            // yue has no offline package, so turning offline mode on is refused with a toast
            // naming the language.
            home.binding.langBar.setToLang("yue")
            activity.findViewById<View>(R.id.offline_button).performClick()
            idle()
            assertEquals(activity.getString(R.string.offline_lang_not_support, "粤语"), ShadowToast.getTextOfLatestToast())
            // After the refusal the VIP preference stays off, and the pro icon shows instead of
            // the VIP icon.
            assertFalse(Data.isPrefVip())
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pro_icon).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.vip_icon).visibility)
        } finally {
            Data.getUserInfoFlow().value = UserInfo()
        }
    }

    @Test
    fun drawerAndIndexEntriesOpenTheirPages() {
        // Each call consumes the next started activity, so every click is paired with exactly one
        // check.
        fun opened() = shadowOf(activity).nextStartedActivity.component!!.className
        activity.findViewById<View>(R.id.iv_setting).performClick()
        idle()
        // Opening the settings drawer is reported as a home_setting event in the SDK log.
        assertTrue(ShadowLog.getLogsForTag("FunReportSdk").any { it.msg.startsWith("event home_setting") })

        activity.findViewById<View>(R.id.vip_layout).performClick()
        assertEquals(PurchasePage::class.java.name, opened())
        activity.findViewById<View>(R.id.menu_offline).performClick()
        assertEquals(OfflineManageV7Page::class.java.name, opened())
        activity.findViewById<View>(R.id.menu_about).performClick()
        assertEquals(AboutV7Page::class.java.name, opened())
        activity.findViewById<View>(R.id.menu_feedback).performClick()
        assertEquals(FeedBackPage::class.java.name, opened())

        // not signed in: sign-out only says so
        activity.findViewById<View>(R.id.menu_logout).performClick()
        idle()
        assertEquals(activity.getString(R.string.not_login_tip), ShadowToast.getTextOfLatestToast())

        // The index entries live in the feed, so each is found among its visible views.
        for ((entry, target) in listOf(R.id.phrase_entry to PhraseGroupPage::class.java, R.id.realtime_entry to RealtimePage::class.java,
            R.id.chat_entry to ChatPage::class.java, R.id.history_entry to TranslationHistoryPage::class.java)) {
            feedViews().single { it.id == entry }.performClick()
            assertEquals(target.name, opened())
        }

        // deleting the account wipes the local records, whatever the server says
        dao.saveAndGetId(Translate7().apply { source = gson().toJson(TextBean("kept?", "")) })
        // The confirm click in the following dialog starts the deletion, and the wait ends when
        // the text row saved above is gone.
        activity.findViewById<View>(R.id.menu_unregister).performClick()
        idle()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        waitUntil { rows(0, 0).isEmpty() }
    }
}
