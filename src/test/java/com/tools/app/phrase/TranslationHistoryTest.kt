/*
 * Checks the translation history page under Robolectric: its five tabs, the record types each tab
 * lists, how a card opens its detail page, how a cleared adapter refills, and how a folder passed
 * to start narrows the lists. Each test empties the database, then saveRecords writes one finished
 * record of each kind through translate7Dao. Lists are reached by finding each tab's
 * HistoryFragment by tag and reading its RecyclerView's ChatHistoryAdapter, whose items mix
 * records with date and end rows. typesOf strips those extra rows so assertions compare record
 * types only, and cardView waits until a record's card is bound before returning a view from it.
 */
package com.tools.app.phrase

import com.tools.app.waitUntil
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import bean.DocBean
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import com.google.android.material.tabs.TabLayout
import com.tools.app.R
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate7
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.v7ui.activity.HistoryFragment
import com.tools.app.v7ui.adapter.ChatHistoryAdapter
import com.zenlenor.king.translator.ex.activity.BigPicturePage
import com.zenlenor.king.translator.ex.activity.DocTranslateResultPage
import com.zenlenor.king.translator.ex.activity.TranslationHistoryPage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TranslationHistoryTest {
    private val db get() = AppDatabase.getInstance()
    /**
     * Its cacheDir gives the picture and document paths stored in the records.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun emptyTables() {
        db.clearAllTables()
    }

    /** Saves one finished record of each kind, newest first: text, picture, conversation, document. */
    private fun saveRecords(): Map<Int, Long> {
        val dao = db.translate7Dao()
        // Keys are record types, 0 text, 1 picture, 7 conversation and 3 document; mapOf keeps
        // this insertion order, and mapValues saves in it.
        val sources = mapOf(
            0 to gson().toJson(TextBean("Bonjour", "Good morning").apply { status = 1 }),
            1 to gson().toJson(ImageBean().apply { path = app.cacheDir.path + "/menu.png"; status = 1 }),
            7 to gson().toJson(VoiceBean().apply { status = 1; result = SpeechTranslateResult("Merci", "Thanks") }),
            3 to gson().toJson(DocBean(app.cacheDir.path + "/note.txt", "note.txt", 20, "text/plain").apply {
                status = 1
                docTranslation = DocTranslation().apply { id = 5; title = "note.txt" }
            }),
        )
        // Counting down one millisecond per record from now gives text the newest time and the
        // document the oldest, which yields the 0, 1, 7, 3 order asserted for the All tab.
        var time = System.currentTimeMillis()
        // Returns each type mapped to the id saveAndGetId gave its record, so a test can later
        // update one record by type.
        return sources.mapValues { (type, json) ->
            dao.saveAndGetId(Translate7().apply { this.type = type; man = 1; source = json; createTime = time-- })
        }
    }

    /**
     * The fragment is found by the tag "f" plus the tab position; first throws if that fragment
     * does not exist yet, so callers wait for all five fragments beforehand.
     */
    private fun tabList(page: TranslationHistoryPage, tab: Int): RecyclerView {
        val fragment = page.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>()
            .first { it.tag == "f$tab" }
        return fragment.requireView().findViewById(R.id.recycler_view)
    }

    /** The view [id] in the card of the first record of [type], once the list has laid it out. */
    private fun cardView(list: RecyclerView, type: Int, id: Int): View {
        val adapter = list.adapter as ChatHistoryAdapter
        // first throws when the adapter holds no item of the type, so this is only called on a tab
        // that lists it.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).type == type }
        // A holder exists only once the item is bound in the laid-out list, which needs its tab to
        // be selected.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** The record types a tab lists, without its date and end rows. */
    private fun typesOf(list: RecyclerView): List<Int> {
        val adapter = list.adapter as ChatHistoryAdapter
        // Types 8 and 9 are the date and end rows, so keeping types below 8 leaves only records.
        return (0 until adapter.itemCount).map { adapter.getItem(it).type }.filter { it < 8 }
    }

    @Test
    fun historyListsEachKindUnderItsTabAndOpensOne() {
        saveRecords()
        val page = Robolectric.buildActivity(TranslationHistoryPage::class.java).setup().get()
        val tabs = page.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("All", "Text", "Picture", "Conversation", "Document"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Lists fill asynchronously, so every tab, each single-type tab included, must hold a
        // record before the checks run.
        waitUntil { page.supportFragmentManager.fragments.size == 5 && (0..4).all { typesOf(tabList(page, it)).isNotEmpty() } }
        assertEquals(listOf(0, 1, 7, 3), typesOf(tabList(page, 0)))
        assertEquals(listOf(0), typesOf(tabList(page, 1)))
        assertEquals(listOf(1), typesOf(tabList(page, 2)))
        assertEquals(listOf(7), typesOf(tabList(page, 3)))
        assertEquals(listOf(3), typesOf(tabList(page, 4)))
        // A date row first and an end row last
        val all = tabList(page, 0).adapter as ChatHistoryAdapter
        assertEquals(8, all.getItem(0).type)
        assertEquals(9, all.getItem(all.itemCount - 1).type)

        // The document opens in its result page, the picture in the big picture page
        tabs.getTabAt(4)!!.select()
        cardView(tabList(page, 4), 3, R.id.doc_button).performClick()
        assertEquals(DocTranslateResultPage::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        tabs.getTabAt(2)!!.select()
        cardView(tabList(page, 2), 1, R.id.image).performClick()
        assertEquals(BigPicturePage::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun aClearedListShowsNoRowsAndTakesItsRowsAgain() {
        saveRecords()
        val page = Robolectric.buildActivity(TranslationHistoryPage::class.java).setup().get()
        // Only the All tab is waited for, since it is the one cleared and refilled.
        waitUntil { page.supportFragmentManager.fragments.size == 5 && typesOf(tabList(page, 0)).isNotEmpty() }
        val list = tabList(page, 0)
        val adapter = list.adapter as ChatHistoryAdapter
        // The rows, date and end rows included, are copied before clearing so setItems can put
        // back exactly what was shown.
        val rows = (0 until adapter.itemCount).map { adapter.getItem(it) }
        adapter.clearItems()
        // Idling the main looper for 100 ms lets the RecyclerView lay out the empty list before
        // childCount is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(0, list.childCount)
        adapter.setItems(rows)
        waitUntil { list.childCount > 0 }
        assertEquals(listOf(0, 1, 7, 3), typesOf(list))
    }

    @Test
    fun startedWithAFolderTheHistoryListsThatFolderOnly() {
        val ids = saveRecords()
        db.phraseGroupDao().insert(PhraseGroup().apply { category = "Trip"; type = PhraseGroup.TYPE_FAVORITE })
        val folder = db.phraseGroupDao().getLatest()!!
        val dao = db.translate7Dao()
        // Only the conversation record (type 7) is favourited into the folder; the other three
        // stay out.
        dao.update(dao.getById(ids.getValue(7))!!.apply { favorite(true, folder.id) })

        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // start packs the folder into the intent the host records, and the page is then built from
        // that intent.
        TranslationHistoryPage.start(host, folder)
        val page = Robolectric.buildActivity(TranslationHistoryPage::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitUntil { page.supportFragmentManager.fragments.size == 5 && typesOf(tabList(page, 0)).isNotEmpty() }
        assertEquals(listOf(7), typesOf(tabList(page, 0)))
        assertEquals(listOf(7), typesOf(tabList(page, 3)))
        // The Text tab holds no record from the folder, so it is checked empty after waiting on
        // the All tab alone.
        assertEquals(emptyList<Int>(), typesOf(tabList(page, 1)))
    }
}
