/*
 * Drives document translation from start to finish against a TranslateServer started fresh for
 * each test. DocPage takes a picked file or one passed in its intent data, translates it, and
 * opens DocTranslateResultPage. That page shows the translated and original versions in a WebView,
 * or in a PDFView for a pdf. Saving leads to DocRecordPage, whose rows download, reopen and delete
 * records. DeepLinkPage hands on a file sent by another app. A text file is refused with a dialog,
 * and the V7 result page reports a failed download. tearDown closes the server and empties the
 * document table, which is shared through the database singleton.
 */
package com.tools.app.doc

import com.tools.app.docxText
import com.tools.app.waitFor
import com.tools.app.writeDocx
import com.tools.app.writePdf
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.github.barteksc.pdfviewer.PDFView
import com.tools.app.R
import com.tools.app.common.FileUtils
import com.tools.app.audio.AudioHelper
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.zenlenor.king.translator.ex.activity.DocTranslateResultPage as V7ResultPage
import com.zenlenor.king.translator.ui.DeepLinkPage
import com.zenlenor.king.translator.ui.DocPage
import com.zenlenor.king.translator.ui.DocRecordPage
import com.zenlenor.king.translator.ui.DocTranslateResultPage
import com.zenlenor.king.translator.ui.view.LangBar
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.translate.TranslateServer

@RunWith(RobolectricTestRunner::class)
class DocTranslationTest {
    /**
     * A new server for each test. Its url is the base of every translated-file link checked below.
     */
    private lateinit var server: TranslateServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getInstance().docTranslationDao()

    @Before
    fun setUp() {
        server = TranslateServer().start()
    }

    @After
    fun tearDown() {
        server.close()
        dao.deleteAll()
    }

    /** Runs the activity the given one started last. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        var next: Intent? = null
        waitFor { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        assertEquals(type.name, next!!.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /**
     * Writes a small text file into the cache and returns it.
     */
    private fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /**
     * With no uri the page has no data and waits for a pick. With one, it starts on that document.
     */
    private fun docPage(uri: Uri? = null) =
        Robolectric.buildActivity(DocPage::class.java, Intent(app, DocPage::class.java).setData(uri)).setup().get()

    @Test
    fun pickedDocumentIsTranslatedShownSavedListedDownloadedAndDeleted() {
        val page = docPage()
        // Sets the pair to English and French before the upload, so the translation uses them.
        page.findViewById<LangBar>(R.id.lang_bar).apply { setFromLang("en"); setToLang("fr") }
        page.findViewById<View>(R.id.upload).performClick()
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // Takes the picker intent off the started-activity queue, so follow later finds the result
        // page instead of the picker.
        shadowOf(page).nextStartedActivity
        val doc = writeDocx(File(app.cacheDir, "note.docx"), "Good morning", "See you")
        // Answers the picker with the written docx as a file URI.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))

        // Translated tab first, then the original, both in the web viewer.
        val result = follow(page, DocTranslateResultPage::class.java)
        val web = result.findViewById<WebView>(R.id.web_view)
        val dstUrl = shadowOf(web).lastLoadedUrl
        // The translated tab loads a .docx from the server's /files/ path.
        assertTrue(dstUrl, dstUrl.startsWith(server.url + "/files/") && dstUrl.endsWith(".docx"))
        result.findViewById<View>(R.id.original_title).performClick()
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("file://") && shadowOf(web).lastLoadedUrl.endsWith("/note.docx"))

        // Saving stores it and opens the list; the list's download writes the translation.
        result.findViewById<View>(R.id.save).performClick()
        val records = follow(result, DocRecordPage::class.java)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(result) // finished, so gone
        val list = records.findViewById<RecyclerView>(R.id.recycler_view)
        assertSame(records.findViewById<View>(R.id.refresh_layout), list.parent) // the rows scroll inside the refresh layout
        // The list fills in the background, so the test waits for its two items.
        waitFor { list.adapter!!.itemCount == 2 }
        // A fixed measure and layout makes the RecyclerView create its child views. Without it,
        // getChildAt has no rows to return. The stored record is the second child.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(1)
        assertEquals("note.docx", row.findViewById<TextView>(R.id.title).text.toString())
        row.findViewById<View>(R.id.download).performClick()
        // The download runs in the background and writes a file whose name ends in "-note.docx"
        // into downloadDir.
        waitFor { File(FileUtils.downloadDir).listFiles { f -> f.name.endsWith("-note.docx") }!!.isNotEmpty() }
        val downloaded = File(FileUtils.downloadDir).listFiles { f -> f.name.endsWith("-note.docx") }!!.single()
        // The downloaded file must hold the server's translation of the two paragraphs, joined by
        // a newline.
        waitFor { docxText(downloaded.readBytes()) == "Xffu dfiezex\nJvv pfl" }

        // A stored record opens its result without asking on the way out.
        row.performClick()
        val reopened = follow(records, DocTranslateResultPage::class.java)
        reopened.onBackPressed()
        assertTrue(reopened.isFinishing)

        // Edit, select the record and delete it.
        records.findViewById<View>(R.id.edit).performClick()
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(1).performClick()
        records.findViewById<View>(R.id.delete_select).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        // the list follows the table
        waitFor { runBlocking { dao.getAll().first() }.isEmpty() && list.adapter!!.itemCount == 0 }
    }

    @Test
    fun documentFromAnotherAppIsTranslatedAndAPdfIsShownByThePdfViewer() {
        // A three-page pdf whose name has non-ASCII characters, so the title check below shows the
        // name survives the copy.
        val pdf = writePdf(File(app.cacheDir, "论文.pdf"), "One", "Two", "Three")
        // Opens a pdf the way another app would, with ACTION_VIEW and its MIME type.
        val link = Robolectric.buildActivity(DeepLinkPage::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")).setup().get()
        var handed: Intent? = null
        // DeepLinkPage starts the next page with an intent that keeps the pdf type.
        waitFor { shadowOf(app).nextStartedActivity?.also { handed = it } != null }
        assertEquals("application/pdf", handed!!.type)

        // The main page hands the copied document to DocPage.
        val page = docPage(handed!!.data)
        val result = follow(page, DocTranslateResultPage::class.java)
        val pdfView = result.findViewById<PDFView>(R.id.pdf_view)
        // PDFView keeps its page label in a private field, so it is read by reflection.
        val label = PDFView::class.java.getDeclaredField("label").apply { isAccessible = true }
        // The translated pdf (English to English: the same pages) is downloaded to the cache, then shown.
        waitFor { label.get(pdfView) == "1 / 3" }
        // The result page gets its record under "param_item". The translation was saved at the
        // cache path AudioHelper gives for its dstUrl.
        val item = result.intent.getSerializableExtra("param_item") as DocTranslation
        assertTrue(File(AudioHelper.getCachedPath(item.dstUrl, "pdf")).exists())
        assertEquals("论文.pdf", item.title)
        // Blanking the label first shows that switching to the original tab loads a pdf into the
        // viewer again.
        label.set(pdfView, "")
        result.findViewById<View>(R.id.original_title).performClick()
        assertEquals("1 / 3", label.get(pdfView))
        // DeepLinkPage finishes once it has handed the document on.
        assertTrue(link.isFinishing)

        // Leaving an unsaved result asks first.
        result.onBackPressed()
        // The result is not yet saved, so back shows the exit dialog instead of finishing.
        assertEquals(app.getString(R.string.recognition_result_exit_tips),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())

        // Opening a stored record from its list stores the unsaved result and closes it.
        dao.insertWithTime(DocTranslation().apply { title = "old.pdf"; format = "pdf"; srcPath = pdf.path })
        result.findViewById<View>(R.id.history).performClick()
        val list = follow(result, DocRecordPage::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(1).performClick()
        // Tapping the stored row saves the unsaved result and finishes it, which leaves two rows
        // in the table.
        waitFor { result.isFinishing && runBlocking { dao.getAll().first() }.size == 2 }
    }

    @Test
    fun unsupportedDocumentIsRefusedWithItsMessage() {
        // A .txt file is handed to DocPage as intent data.
        val page = docPage(Uri.fromFile(file("notes.txt", "Good morning")))
        // Runs the posted work so the refusal dialog gets shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.doc_trans_unsupported_content),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())
        // No result page was started for the refused file.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun v7ResultPageShowsBothTabsAndTellsOfAFailedDownload() {
        // A record whose dstUrl names a file the server does not have.
        val item = DocTranslation().apply {
            id = 7L; title = "memo.docx"; format = "docx"
            srcPath = file("memo.docx", "Hello").path
            dstUrl = server.url + "/files/missing.docx"
        }
        val page = Robolectric.buildActivity(V7ResultPage::class.java,
            Intent(app, V7ResultPage::class.java).putExtra("param_item", item)).setup().get()
        val web = page.findViewById<WebView>(R.id.web_view)
        // The V7 page loads dstUrl itself, not a cached copy.
        assertEquals(item.dstUrl, shadowOf(web).lastLoadedUrl)
        page.findViewById<View>(R.id.original_title).performClick()
        assertEquals("file://" + item.srcPath, shadowOf(web).lastLoadedUrl)
        page.findViewById<View>(R.id.download).performClick()
        // Downloading that url fails, and the failure toast appears once the background call
        // returns.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.doc_download_fail) }
    }
}
