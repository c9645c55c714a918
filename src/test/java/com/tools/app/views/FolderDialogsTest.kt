/*
 * Covers dialogs that reach the database, activity launches and shared files. The folder dialog
 * checks a name against blank input and existing categories, reporting each rejection as a toast,
 * and inserts the group on success. The export tip counts uploads and can open the explain page.
 * The share dialog wraps the pasted images in a send-multiple intent inside a chooser. Unlike the
 * other classes here, setUp does not call AppContext.setup and instead relies on the configured
 * App.
 */
package com.tools.app.views

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tools.app.R
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.request.TranslationResult
import com.tools.app.ui.dialog.FavoriteFolderDialog
import com.tools.app.v7ui.dialog.ExportTipDialog
import com.tools.app.v7ui.dialog.ShareDialog
import com.zenlenor.king.translator.App
import com.zenlenor.king.translator.ui.ExportExplainPage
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Dialogs that reach the app's database, report SDK or files, under the manifest's App. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class FolderDialogsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // FileProvider keeps the folders of the first test that used it; every test here has new ones.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The theme goes on after the FileProvider cache is cleared and before any dialog is
        // built.
        activity.setTheme(R.style.AppTheme)
    }

    /** Toasts are posted to the main thread. */
    private fun lastToast(): String? {
        // Running the main looper's pending work is what lets a posted toast appear; the latest
        // text is null if no toast was shown.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun folderDialogRejectsBlankAndTakenNamesThenAdds() {
        val dao = AppDatabase.getInstance().phraseGroupDao()
        var added: PhraseGroup? = null
        val add = FavoriteFolderDialog(activity) { added = it }
        add.show()
        val name = add.findViewById<EditText>(R.id.name_edit)
        // The suggested name is formatted with the current group count plus two. For example, with
        // three groups stored it is filled with 5.
        assertEquals(activity.getString(R.string.favorite_folder_default_name, dao.count() + 2), name.text.toString())
        assertEquals(activity.getString(R.string.add_new_favorite_folder), add.findViewById<TextView>(R.id.title_text).text.toString())

        // Whitespace-only input counts as blank and is rejected with the "please input" toast.
        name.setText("   ")
        add.findViewById<View>(R.id.confirm_button).performClick()
        assertEquals(activity.getString(R.string.plz_input_folder_name), lastToast())
        // The mine phrase-book name is treated as already taken, which gives the repeat-name
        // toast.
        name.setText(activity.getString(R.string.phrase_book_mine))
        add.findViewById<View>(R.id.confirm_button).performClick()
        assertEquals(activity.getString(R.string.favorite_folder_name_repeat), lastToast())
        // After both rejections the dialog is still open, and nothing has been added.
        assertTrue(add.isShowing)

        // Surrounding spaces are trimmed before the check and the insert. The group is stored as
        // "Travel" with type 1, and the dialog closes.
        name.setText(" Travel ")
        add.findViewById<View>(R.id.confirm_button).performClick()
        assertEquals("Travel", added!!.category)
        assertEquals(1, added!!.type)
        assertTrue(dao.existsByCategory("Travel"))
        assertFalse(add.isShowing)
    }

    @Test
    fun exportTipUploadsOrExplainsAndShareSendsTheImages() {
        var uploads = 0
        val tip = ExportTipDialog(activity) { uploads++ }
        tip.show()
        // Upload fires the callback but leaves the tip open.
        tip.findViewById<View>(R.id.upload).performClick()
        assertEquals(1, uploads)
        assertTrue(tip.isShowing)
        tip.findViewById<View>(R.id.explain).performClick()
        // Explain starts ExportExplainPage from the activity, then dismisses the tip.
        assertEquals(ExportExplainPage::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(tip.isShowing)

        // The image file has content before it is shared.
        val image = File(activity.cacheDir, "pasted.jpg").apply { writeText("jpg") }
        val share = ShareDialog(activity, listOf(TranslationResult().apply { pasteImgPath = image.path }))
        share.show()
        share.findViewById<View>(R.id.system_button).performClick()
        // The chooser is started through the application context, so it is read from the
        // application's shadow rather than the activity's.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // One translation result with one pasted image gives exactly one stream URI.
        assertEquals(1, send.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
    }
}
