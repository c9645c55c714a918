/*
 * Checks DeepLinkPage, the activity that receives documents from other apps. open registers fixed
 * content for the shared URI on the shadow content resolver, builds a VIEW or SEND intent for it,
 * starts the page and idles the main looper so work the page queued has run. The tests then read
 * the activity the application started next: SplashPage with a cached copy of the document,
 * MainPage in debug mode, or nothing when no document came. The last test asks the package manager
 * which share types resolve to the page.
 */
package com.tools.app.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.tools.app.common.EventLogger
import com.tools.app.common.LanguageRepository
import com.zenlenor.king.translator.ui.DeepLinkPage
import com.zenlenor.king.translator.ui.MainPage
import com.zenlenor.king.translator.ui.SplashPage
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val shared = Uri.parse("content://com.example.files/doc/42")

    /** Opens [uri] as a viewer would, or as a share sends it. */
    private fun open(uri: Uri?, send: Boolean = false): DeepLinkPage {
        // Registered on every call, so the content is readable however many pages open it.
        shadowOf(app.contentResolver).registerInputStream(shared, ByteArrayInputStream("%PDF-1.4 shared".toByteArray()))
        // A share carries the URI in EXTRA_STREAM with the type on the intent; a view carries it
        // as the intent data.
        val intent = if (send) Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
            else Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
        val page = Robolectric.buildActivity(DeepLinkPage::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    @Test
    fun sharedDocumentIsCopiedToCacheAndHandedToSplash() {
        val page = open(shared, send = true)
        // The next activity is read from the application, since the page hands off and finishes.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashPage::class.java.name, next.component?.className)
        assertEquals("application/pdf", next.type)
        // The copy's path comes from the forwarded data URI; its name ends in .pdf to match the
        // type, and its text matches the registered content.
        val copy = File(next.data!!.path!!)
        assertTrue(copy.name.endsWith(".pdf"))
        assertEquals("%PDF-1.4 shared", copy.readText())
        assertTrue(page.isFinishing)
    }

    @Test
    fun debugModeGoesToMainPageAndNoDocumentJustCloses() {
        EventLogger.setDebugMode(true)
        open(shared)
        assertEquals(MainPage::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // With no URI the page closes without starting anything.
        val empty = open(null)
        assertTrue(empty.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun shareFilterTakesTheDocumentTypesTheAppReads() {
        // text/plain is added to the candidates, and since types is a set, the assertion means the
        // page takes every key in order and takes text/plain only if it is one of them.
        val types = LanguageRepository.Formats.mimeExtensions.keys + "text/plain"
        val taken = types.filter { type ->
            app.packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType(type), 0)
                .any { it.activityInfo.name == DeepLinkPage::class.java.name }
        }
        assertEquals(LanguageRepository.Formats.mimeExtensions.keys.toList(), taken)
    }
}
