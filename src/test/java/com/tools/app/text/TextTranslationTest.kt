/*
 * Runs the translation pages end to end against a local TranslateServer and the PayStandIn pay
 * service. Typed, recorded and prefilled text is translated, and records are saved to AppDatabase.
 * Records are listed and paged on RecordPage, deleted, and favourited into folders, and refused
 * input shows its errors. Each test starts from empty tables and a cleared pay state. Afterwards
 * the audio player, server, pay state and shared translator are stopped or released, so no test
 * sees another's records or connections. Pages open with a "type" and an optional "text" extra,
 * and helpers read text views, the clipboard, recycler rows and the latest favourite tip.
 */
package com.tools.app.text

import com.tools.app.hearTone
import com.tools.app.pause
import com.tools.app.signIn
import com.tools.app.waitUntil
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.favorite.FavoriteTipView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.tools.app.R
import com.tools.app.rows
import com.tools.app.audio.AudioPlayer
import com.tools.app.audio.AudioRecorder
import com.tools.app.common.EventLogger
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate
import com.tools.app.request.getTranslator
import com.tools.app.ui.dialog.ChangeFavoriteFolderDialog
import com.tools.app.ui.dialog.FavoriteFolderDialog
import com.tools.app.ui.dialog.VoiceInputDialog
import com.tools.app.v7ui.dialog.MessageDialog
import com.tools.pay.PaySdk
import com.zenlenor.king.translator.ui.RecordPage
import com.zenlenor.king.translator.ui.TranslatePage
import com.zenlenor.king.translator.ui.TranslateSimplePage
import com.zenlenor.king.translator.ui.view.LangBar
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import payment.PaySdkConfig
import standin.pay.PayStandIn
import standin.translate.TranslateServer

@RunWith(RobolectricTestRunner::class)
class TextTranslationTest {

    private lateinit var server: TranslateServer
    /**
     * Getters rather than stored values, so each access fetches the current application and DAO.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getInstance().translateDao()

    @Before
    fun setUp() {
        // The database outlives a test; its id counters (preferences) do not.
        AppDatabase.getInstance().clearAllTables()
        server = TranslateServer().start()
        PayStandIn.start()
        PaySdk.init(app, PaySdkConfig(false, null))
        // Cleared after init so that every test begins from the same pay state.
        PaySdk.clear()
        // Every clip the shadow player opens reports 500 ms of length and a 10 ms preparation, so
        // spoken audio ends quickly and the speak icon can return within a test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 10) }
    }

    @After
    fun tearDown() {
        // AudioPlayer and the translator are shared objects that outlive one test, so they are
        // stopped and released here along with the server.
        AudioPlayer.stop()
        server.close()
        PaySdk.clear()
        getTranslator().release()
    }

    /**
     * Passes the page mode in "type" and prefilled text in "text", and returns the controller so a
     * test can still pause the page later.
     */
    private fun <T : Activity> open(page: Class<T>, type: Int, text: String = "") =
        Robolectric.buildActivity(page, Intent(app, page).putExtra("type", type).putExtra("text", text)).setup()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the first item of the primary clip; the !! fails the test when nothing was copied.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /** Types [text] on the page, translates it from English to Chinese and waits for the card. */
    private fun translate(page: TranslatePage, text: String): String {
        page.findViewById<LangBar>(R.id.lang_bar).apply { setFromLang("en"); setToLang("zh") }
        page.findViewById<EditText>(R.id.input).setText(text)
        page.findViewById<View>(R.id.start_translate).performClick()
        // waitUntil polls until the target view is filled; the returned string is exactly what the
        // card shows.
        waitUntil { page.text(R.id.target).isNotEmpty() }
        return page.text(R.id.target)
    }

    /**
     * The !! fails when that position is not laid out, so only rows currently bound can be read.
     */
    private fun row(list: RecyclerView, position: Int) = rows(list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Walks the window's views depth first, children from last to first, so the most recently
     * added FavoriteTipView is found first; the !! fails when no tip is shown.
     */
    private fun lastTip(activity: Activity): FavoriteTipView {
        fun find(view: View): FavoriteTipView? = view as? FavoriteTipView
            ?: (view as? ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    @Test
    fun typedTextIsTranslatedCopiedAndSpoken() {
        val page = open(TranslatePage::class.java, 4).get()
        val target = translate(page, "Good morning")

        // The expected target comes from the server's own translate function, so the check does
        // not depend on how it maps text.
        assertEquals(TranslateServer.translate("Good morning", "en", "zh"), target)
        assertEquals("Good morning", page.text(R.id.source))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.result_group).visibility)
        page.findViewById<View>(R.id.copy_target).performClick()
        assertEquals(target, clipboard())
        val speak = page.findViewById<ImageView>(R.id.to_speak)
        // Kept by reference so the final wait can tell that a new drawable object was set after
        // playback, not the same one left in place.
        val still = speak.drawable
        speak.performClick()
        waitUntil { AudioPlayer.isPlaying() }
        // Once the clip ends, the still icon is set again.
        waitUntil { speak.drawable !== still && shadowOf(speak.drawable).createdFromResId == R.drawable.speak_active }
    }

    @Test
    fun recordedVoiceIsTranslated() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        hearTone()
        // Voice input opens at once, from Chinese to English.
        EventLogger.saveFromLang(0, "zh")
        EventLogger.saveToLang(0, "en")
        val page = open(TranslatePage::class.java, 1).get()
        val dialog = ShadowDialog.getLatestDialog() as VoiceInputDialog
        val mic = dialog.findViewById<View>(R.id.mic_button)
        // The mic answers only a signed-in user: it starts, pauses and resumes the recording.
        mic.performClick()
        // The first click, made before signIn, must leave the recorder idle.
        assertFalse(AudioRecorder.instance.isRecording)
        signIn(page)
        mic.performClick()
        // After sign-in, click two starts recording and click three pauses it, then click four
        // resumes it; each 400 ms pause lets audio be captured.
        pause(400)
        mic.performClick()
        assertFalse(AudioRecorder.instance.isRecording)
        mic.performClick()
        assertTrue(AudioRecorder.instance.isRecording)
        pause(400)
        // Confirm must close the dialog and hand the recording on for translation.
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        assertFalse(dialog.isShowing)

        waitUntil { page.text(R.id.target).isNotEmpty() }
        val heard = page.text(R.id.target)
        // The recognised text has a fixed form naming the clip length and level, so the pattern
        // accepts any duration and level; the text itself is the failure message.
        assertTrue(heard, heard.matches(Regex("voice of [0-9.]+ seconds at level \\d+")))
        // The source view holds the recognised text run through the server's en-to-zh mapping, so
        // both sides of the card are checked.
        assertEquals(TranslateServer.translate(heard, "en", "zh"), page.text(R.id.source))
    }

    @Test
    fun recordIsSavedThenListedPagedDeletedAndBatchFavourited() {
        val controller = open(TranslatePage::class.java, 4)
        // setUp emptied the tables, so after the pause only this one shown record is stored.
        val shown = translate(controller.get(), "Good night")
        // The record on screen is saved when the page pauses.
        controller.pause()
        assertEquals(listOf(shown), dao.getPage(0).map { it.target })
        // Sixty more records with createTime 1000 to 1059, so t59 is the newest of them and the
        // database holds 61 in all.
        repeat(60) { i ->
            dao.saveAndGetId(Translate().apply { fromLang = "en"; toLang = "zh"; source = "s$i"; target = "t$i"; createTime = 1000L + i })
        }

        val page = Robolectric.buildActivity(RecordPage::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 50 rows, so 61 records leave a second page of 11.
        assertEquals(50, list.adapter!!.itemCount)
        // Pulling up past the last row asks for the next page.
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
            .get(refresh) as OnLoadMoreListener).onLoadMore(refresh)
        // The load-more listener is read from a private field by reflection and called directly
        // instead of through a gesture; the wait ends when the second page's 11 rows are added.
        waitUntil { list.adapter!!.itemCount == 61 }

        // Row 1 (the newest stored one, "t59") is deleted; the list follows.
        assertEquals("t59", row(list, 1).findViewById<TextView>(R.id.target).text.toString())
        row(list, 1).findViewById<View>(R.id.delete_button).performClick()
        // Both the adapter and the DAO drop to 60, so the delete reached the database, and the
        // next older record t58 moves up into row 1.
        assertEquals(60, list.adapter!!.itemCount)
        assertEquals(60, dao.count())
        assertEquals("t58", row(list, 1).findViewById<TextView>(R.id.target).text.toString())

        // Selection mode: two rows picked and favourited together.
        page.findViewById<View>(R.id.edit).performClick()
        row(list, 0).performClick()
        row(list, 1).performClick()
        page.findViewById<View>(R.id.add_favorite).performClick()
        // The first two records in page order, the shown record and t58, are favourites, while the
        // third is not, so only the picked rows changed.
        assertTrue(dao.getPage(0).take(2).all { it.isFavorite() })
        assertFalse(dao.getPage(0)[2].isFavorite())
        // The tip confirms the batch with the already_add text.
        assertEquals(app.getString(R.string.already_add), lastTip(page).findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun favouriteMovesToANewFolderAndRemovalIsUndone() {
        // saveAndGetId returns the new row's id, used below to read back its favourite groups.
        val id = dao.saveAndGetId(Translate().apply { fromLang = "en"; toLang = "zh"; source = "Hi"; target = "Ni" })
        // Tapping the record in the history opens it on the translation page.
        val records = Robolectric.buildActivity(RecordPage::class.java).setup().get()
        row(records.findViewById(R.id.recycler_view), 0).performClick()
        // TranslatePage is built from the intent RecordPage started, so the record arrives exactly
        // as that page would receive it.
        val page = Robolectric.buildActivity(TranslatePage::class.java, shadowOf(records).nextStartedActivity).setup().get()
        assertEquals("Ni", page.text(R.id.target))

        // Favourited into the default folder; "change folder" opens the folder list.
        page.findViewById<View>(R.id.favorite).performClick()
        // The first favourite tap files the record under group id 0, the default folder.
        assertEquals(setOf(0), dao.getById(id)!!.favoriteGroups)
        lastTip(page).findViewById<View>(R.id.button).performClick()
        val folders = ShadowDialog.getLatestDialog() as ChangeFavoriteFolderDialog
        folders.findViewById<View>(R.id.new_folder_button).performClick()
        val create = ShadowDialog.getLatestDialog() as FavoriteFolderDialog
        create.findViewById<EditText>(R.id.name_edit).setText("Trip")
        create.findViewById<View>(R.id.confirm_button).performClick()
        // getLatest returns the folder just created; the !! fails if creating it stored nothing.
        val trip = AppDatabase.getInstance().phraseGroupDao().getLatest()!!
        assertEquals("Trip", trip.category)
        // The new folder comes checked; the default one is unticked, then confirmed.
        val list = rows(folders.findViewById(R.id.recycler_view))
        assertEquals(2, list.adapter!!.itemCount)
        // The default folder counts the record filed in it.
        assertEquals("1个词条", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.count_text).text.toString())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        folders.findViewById<View>(R.id.confirm_button).performClick()
        // Confirming moves the record out of group 0, so Trip is now its only folder.
        assertEquals(setOf(trip.id), dao.getById(id)!!.favoriteGroups)

        // Unfavourited from every folder, then undone from the tip.
        page.findViewById<View>(R.id.favorite).performClick()
        // A favourite tap on a record already favoured clears every one of its folders at once.
        assertTrue(dao.getById(id)!!.favoriteGroups.isEmpty())
        val tip = lastTip(page)
        assertEquals(app.getString(R.string.already_remove), tip.findViewById<TextView>(R.id.message).text.toString())
        // The tip names the folder the record left, and its button restores exactly that set of
        // groups.
        assertEquals("Trip", tip.findViewById<TextView>(R.id.category).text.toString())
        tip.findViewById<View>(R.id.button).performClick()
        assertEquals(setOf(trip.id), dao.getById(id)!!.favoriteGroups)
    }

    @Test
    fun simplePageTranslatesPrefilledTextAndSavesIt() {
        EventLogger.saveFromLang(0, "en")
        EventLogger.saveToLang(0, "zh")
        // With type 3 and prefilled text the page translates as it opens, with no click, using the
        // language pair saved just above.
        val page = open(TranslateSimplePage::class.java, 3, "Thank you").get()
        waitUntil { page.text(R.id.result_text).isNotEmpty() }
        val target = TranslateServer.translate("Thank you", "en", "zh")
        assertEquals(target, page.text(R.id.result_text))
        // The simple page stores its record at once, without needing a pause.
        assertEquals(listOf(target), dao.getPage(0).map { it.target })
        page.findViewById<View>(R.id.copy_button).performClick()
        assertEquals(target, clipboard())
    }

    @Test
    fun emptyInputIsRefusedAndRefusedTextShowsTheError() {
        val page = open(TranslatePage::class.java, 4).get()
        page.findViewById<View>(R.id.start_translate).performClick()
        // Idling lets the posted toast be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.plz_input_words), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, page.findViewById<View>(R.id.card).visibility)

        val simple = open(TranslateSimplePage::class.java, 4).get()
        // Reset so that the check below can only see the simple page's own toast.
        ShadowToast.reset()
        // Spaces only, so blank text is refused just like empty text.
        simple.findViewById<EditText>(R.id.input).setText("   ")
        simple.findViewById<View>(R.id.translate_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.plz_input_words), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, simple.findViewById<View>(R.id.result_group).visibility)

        // The content check refuses the text: the card shows the failure and the reason.
        page.findViewById<EditText>(R.id.input).setText("a forbidden word")
        page.findViewById<View>(R.id.start_translate).performClick()
        // The refusal shows a MessageDialog; after it the status must carry the failure prefix and
        // nothing refused may be stored.
        waitUntil { ShadowDialog.getLatestDialog() is MessageDialog }
        assertTrue(page.text(R.id.status_text).startsWith(app.getString(R.string.translate_fail_prefix)))
        assertTrue(dao.getPage(0).isEmpty())
    }
}
