/*
 * Drives the phrase book pages under Robolectric against a real AppDatabase, from saved records
 * through the folder list, speech playback and the practice pages of both skins. Each test starts
 * from emptied tables and a fresh TranslateServer, and the media player shadow is given playable
 * media so AudioPlayer can report that it is playing. Records are built with textRecord or
 * directly as Translate or Translate7, saved through the DAOs, and favourited into a folder made
 * with phraseGroupDao. Page state is reached by clicks and waitUntil polls, and rowWithText finds
 * list rows by their visible text. Practice pages are built from the intent that a host activity
 * recorded, so their start helpers run too.
 */
package com.tools.app.phrase

import com.tools.app.setSkin
import com.tools.app.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.tools.app.R
import com.tools.app.audio.AudioPlayer
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.db.Translate7
import com.tools.app.ui.adapter.PhraseAdapter
import com.tools.app.v7ui.adapter.PhraseTextAdapter
import com.zenlenor.king.translator.ex.activity.PracticeV7Page
import com.zenlenor.king.translator.ui.PhraseGroupPage
import com.zenlenor.king.translator.ui.PhrasePracticePage
import bean.TextBean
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import standin.translate.TranslateServer

@RunWith(RobolectricTestRunner::class)
class PhraseBookTest {
    /**
     * A getter, so each use asks AppDatabase.getInstance() again instead of holding one instance
     * in a field.
     */
    private val db get() = AppDatabase.getInstance()
    private lateinit var server: TranslateServer

    @Before
    fun setUp() {
        // Emptied first so that only this test's rows appear, which the exact item counts below
        // rely on.
        db.clearAllTables()
        // Started before any page loads and closed in tearDown; the speech request from the speak
        // button goes to it.
        server = TranslateServer().start()
        // Every media source reports a 500 ms duration after a 10 ms preparation delay, so
        // AudioPlayer can prepare it and reach playing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 10) }
    }

    @After
    fun tearDown() {
        // One test switches to the V3 skin; setting V7 back keeps later tests on the skin whose
        // adapters and pages they expect.
        setSkin("V7")
        server.close()
    }

    /**
     * Builds an unsaved text record (type 0) whose source is a TextBean serialised to JSON with
     * status 1, which marks it finished; createTime decides its place in time-ordered lists.
     */
    private fun textRecord(source: String, target: String, time: Long) = Translate7().apply {
        type = 0
        man = 1
        fromLang = "fr"
        toLang = "en"
        createTime = time
        this.source = gson().toJson(TextBean(source, target).apply { status = 1 })
    }

    /**
     * Searches only the rows the RecyclerView has laid out, depth first through nested view
     * groups, for a TextView whose text equals the given text exactly. It returns that top-level
     * row, or null when no laid-out row matches, so callers poll it with waitUntil until binding
     * is done.
     */
    private fun rowWithText(list: RecyclerView, text: String): View? {
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { find(it) }
    }

    @Test
    fun recordsFavouritedIntoAFolderAreListedSpokenAndPractised() {
        db.phraseGroupDao().insert(PhraseGroup().apply { category = "Trip"; type = PhraseGroup.TYPE_FAVORITE })
        // getLatest returns the folder just inserted, and its generated id is what the record is
        // favourited into.
        val folder = db.phraseGroupDao().getLatest()!!.id
        val dao = db.translate7Dao()
        // Only this record goes into the folder; the unfavourited "Merci" record is saved so the
        // folder view can be shown to leave it out.
        val kept = textRecord("Bonjour", "Good morning", 2000).apply { favorite(true, folder) }
        val id = dao.saveAndGetId(kept)
        dao.saveAndGetId(textRecord("Merci", "Thanks", 1000))

        val page = Robolectric.buildActivity(PhraseGroupPage::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // The default folder and "Trip"; a tap opens the folder's phrases
        waitUntil { list.adapter!!.itemCount == 2 && rowWithText(list, "Trip") != null }
        // Clicking the folder row swaps the adapter of the same RecyclerView instead of opening a
        // new page, hence the adapter type check in the next wait.
        rowWithText(list, "Trip")!!.performClick()
        // The childCount of 1 also waits for the row to be laid out, which rowWithText and
        // getChildAt need.
        waitUntil { list.adapter is PhraseTextAdapter && list.adapter!!.itemCount == 1 && list.childCount == 1 }
        assertEquals("Trip", page.findViewById<TextView>(R.id.list_title).text.toString())
        assertTrue(rowWithText(list, "Good morning") != null)
        assertTrue(rowWithText(list, "Thanks") == null)

        // Speaking asks the stand-in for the speech of the translation and keeps its address
        val speak = list.getChildAt(0).findViewById<LottieAnimationView>(R.id.to_speak)
        assertEquals(View.VISIBLE, speak.visibility)
        // The build packs no assets, so the speaking animation cannot load here
        speak.setFailureListener { }
        speak.performClick()
        // The wait covers both effects of the tap: a TTS address saved into the record's
        // targetTTS, and AudioPlayer playing the media the shadow player accepts.
        waitUntil { dao.getById(id)!!.targetTTS.isNotEmpty() && AudioPlayer.isPlaying() }
        // Stopping here keeps playback from running on into the rest of the test, since
        // AudioPlayer is reached statically.
        AudioPlayer.stop()

        // Practice gets the folder's messages as text and translation; back returns to the folders,
        // then closes the page
        page.findViewById<View>(R.id.btn).performClick()
        // nextStartedActivity only reads the recorded intent; the practice page itself is not
        // created, so its items are read through PracticeV7Page.getItems.
        assertEquals(PracticeV7Page::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        // The folder's one text record has its TextBean split into source and phraseTarget.
        assertEquals(listOf("Bonjour" to "Good morning"), PracticeV7Page.getItems().map { it.source to it.phraseTarget })
        // The first back press leaves the folder's phrases for the folder list with its two rows,
        // and only the second press finishes the page.
        page.onBackPressedDispatcher.onBackPressed()
        waitUntil { list.adapter!!.itemCount == 2 }
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun practiceScoresAndRetriesTheForgottenThenAll() {
        // Phrase records: the source and its phrase translation
        val records = listOf("Bonjour" to "Good morning", "Merci" to "Thanks", "Salut" to "Hi").map { (s, t) ->
            Translate7().apply { source = s; phraseTarget = t; toLang = "en" }
        }
        // A bare Activity acts as the caller so that the intent from start can be captured and
        // replayed into a real PracticeV7Page.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        PracticeV7Page.start(host, "Trip", records)
        val intent: Intent = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(PracticeV7Page::class.java, intent).setup().get()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        fun click(id: Int) = page.findViewById<View>(id).performClick()
        assertEquals("Trip", text(R.id.title))
        // The total is shown as "/" followed by the item count, 3 here.
        assertEquals("/3", text(R.id.total_text))

        click(R.id.advance_button)              // knew the first
        assertEquals("Merci", text(R.id.source_text))
        // Advancing moves to the next item, with its translation hidden until it is revealed.
        assertFalse(page.findViewById<View>(R.id.target).visibility == View.VISIBLE)
        click(R.id.reveal_button)               // forgot the second
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.target).visibility)
        assertEquals("Thanks", text(R.id.target))
        // After a reveal the page waits for next; an advance on the last item ends the round and
        // shows results.
        click(R.id.next)
        click(R.id.advance_button)              // knew the last
        // Two known out of three gives 2 × 100 / 3 = 66.67, shown as 66%, so the percentage is
        // rounded down.
        assertEquals("66%", text(R.id.percent_text))
        assertEquals("2/3 words", text(R.id.correct_count))
        assertEquals("1/3 words", text(R.id.wrong_count))

        click(R.id.practice_forgot)             // only the forgotten one again
        // The round restarts with just the one forgotten item.
        assertEquals("/1", text(R.id.total_text))
        assertEquals("Merci", text(R.id.source_text))
        click(R.id.advance_button)
        assertEquals("100%", text(R.id.percent_text))
        // With nothing forgotten this round (1 of 1 known), the button for practising the
        // forgotten is hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.practice_forgot).visibility)

        // Retry all goes back to all three records from the first, however small the last round
        // was.
        click(R.id.retry_all)
        assertEquals("/3", text(R.id.total_text))
        assertEquals("Bonjour", text(R.id.source_text))
    }

    @Test
    fun practiceSurvivesRecreationAndCountsARevealOnce() {
        val records = listOf("Bonjour" to "Good morning", "Merci" to "Thanks").map { (s, t) ->
            Translate7().apply { source = s; phraseTarget = t; toLang = "en" }
        }
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        PracticeV7Page.start(host, "Trip", records)
        // A rotation recreates the page; the new one still has the items.
        val page = Robolectric.buildActivity(PracticeV7Page::class.java, shadowOf(host).nextStartedActivity).setup().recreate().get()
        assertFalse(page.isFinishing)
        fun click(id: Int) = page.findViewById<View>(id).performClick()
        click(R.id.reveal_button)               // tapped twice on the same item
        click(R.id.reveal_button)
        click(R.id.next)
        click(R.id.advance_button)
        // Two reveals on the first item count as one forgotten, so one of two is known: 50%, with
        // 1/2 in the wrong count.
        assertEquals("50%", page.findViewById<TextView>(R.id.percent_text).text.toString())
        assertEquals("1/2 words", page.findViewById<TextView>(R.id.wrong_count).text.toString())
    }

    @Test
    fun practiceOfTheOtherSkinsSurvivesRecreationAndCountsAWrongTapOnce() {
        val items = listOf("Bonjour" to "Good morning", "Merci" to "Thanks").map { (s, t) ->
            Translate().apply { source = s; target = t; fromLang = "fr"; toLang = "en" }
        }
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // This skin's practice page takes Translate records, with target rather than phraseTarget
        // as the answer.
        PhrasePracticePage.start(host, "Trip", items)
        val page = Robolectric.buildActivity(PhrasePracticePage::class.java, shadowOf(host).nextStartedActivity).setup().recreate().get()
        assertFalse(page.isFinishing)
        fun click(id: Int) = page.findViewById<View>(id).performClick()
        click(R.id.wrong)                       // tapped twice on the same item
        click(R.id.wrong)
        click(R.id.next)
        click(R.id.correct)
        // As on the V7 page, the second wrong tap is not counted: one known of two gives 50%, and
        // forgotten_text shows 1/2.
        assertEquals("50%", page.findViewById<TextView>(R.id.percent_text).text.toString())
        assertEquals("1/2 words", page.findViewById<TextView>(R.id.forgotten_text).text.toString())
    }

    @Test
    fun practiceOfTheOtherSkinsScoresTheForgottenAndCloses() {
        // The other skins' phrase book lists a folder's text records, speaks them and practises them
        setSkin("V3")
        db.phraseGroupDao().insert(PhraseGroup().apply { category = "Trip"; type = PhraseGroup.TYPE_FAVORITE })
        val folder = db.phraseGroupDao().getLatest()!!.id
        listOf("Bonjour" to "Good morning", "Merci" to "Thanks").forEachIndexed { i, (s, t) ->
            db.translateDao().saveAndGetId(Translate().apply {
                // createTime 2000 for "Bonjour" and 1999 for "Merci" put "Bonjour" first, which
                // the practice page also shows first.
                source = s; target = t; fromLang = "fr"; toLang = "en"; createTime = 2000L - i; favorite(true, folder)
            })
        }
        val book = Robolectric.buildActivity(PhraseGroupPage::class.java).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rowWithText(list, "Trip") != null }
        rowWithText(list, "Trip")!!.performClick()
        // Waits until both favourited records are laid out as rows.
        waitUntil { list.adapter is PhraseAdapter && list.childCount == 2 }
        // This skin's row has speak_button instead of to_speak, and only playback is checked, not
        // a saved TTS address.
        val speak = rowWithText(list, "Good morning")!!.findViewById<LottieAnimationView>(R.id.speak_button)
        speak.setFailureListener { }
        speak.performClick()
        waitUntil { AudioPlayer.isPlaying() }
        AudioPlayer.stop()
        book.findViewById<View>(R.id.btn).performClick()
        // Built from the intent the book recorded, so the practice page gets the folder's records
        // as the book packed them.
        val page = Robolectric.buildActivity(PhrasePracticePage::class.java, shadowOf(book).nextStartedActivity).setup().get()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        fun click(id: Int) = page.findViewById<View>(id).performClick()
        assertEquals("Bonjour", text(R.id.source))
        // A wrong tap also reveals the target, while the V7 page uses a separate reveal button.
        click(R.id.wrong)                       // forgot the first
        assertEquals("Good morning", text(R.id.target))
        click(R.id.next)
        click(R.id.correct)                     // knew the second
        assertEquals("50%", text(R.id.percent_text))
        assertEquals("1/2 words", text(R.id.forgotten_text))
        // Practising the forgotten restarts with just "Bonjour", and the total shows "/1".
        click(R.id.practice_forgot)
        assertEquals("/1", text(R.id.total))
        assertEquals("Bonjour", text(R.id.source))
        click(R.id.btn)
        assertTrue(page.isFinishing)
    }
}
