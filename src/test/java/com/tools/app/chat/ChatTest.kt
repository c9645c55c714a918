/*
 * End-to-end Robolectric tests of the classic chat, v7 talk and realtime translation pages. Each
 * test uses a TranslateServer started for it, with the database cleared and PaySdk reset first.
 * Expected texts come from TranslateServer.translate, so a spoken row must match heardPattern for
 * its language, and its translation must equal the server's translation of that row. The UI is
 * driven with real clicks and touches, dialogs are found through ShadowDialog, and asynchronous
 * results are awaited with waitUntil and pause. Rows are read from view holders by adapter
 * position, and persistence is checked through the DAOs directly.
 */
package com.tools.app.chat

import com.tools.app.hearTone
import com.tools.app.pause
import com.tools.app.signIn
import com.tools.app.waitUntil
import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tools.app.R
import com.tools.app.rows
import com.tools.app.db.AppDatabase
import com.tools.app.db.Chat
import com.tools.app.request.TranslatorManager
import com.tools.app.request.getTranslator
import com.tools.app.ui.dialog.VoiceInputDialog
import com.tools.pay.PaySdk
import com.tools.app.v7ui.dialog.MessageDialog
import com.tools.app.v7ui.dialog.TalkDialog
import com.zenlenor.king.translator.ex.view.LangBar
import com.zenlenor.king.translator.ui.ChatPage
import com.zenlenor.king.translator.ui.RealtimePage
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast
import payment.PaySdkConfig
import standin.pay.PayStandIn
import standin.translate.TranslateServer
import com.zenlenor.king.translator.ex.activity.ChatPage as ChatPageV7

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * Started in setUp and closed in tearDown, so each test talks to a server of its own.
     */
    private lateinit var server: TranslateServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use goes through AppDatabase.getInstance() again.
     */
    private val dao get() = AppDatabase.getInstance().voiceTranslationDao()

    @Before
    fun setUp() {
        AppDatabase.getInstance().clearAllTables()
        server = TranslateServer().start()
        PayStandIn.start()
        PaySdk.init(app, PaySdkConfig(false, null))
        // Cleared after init so that no pay state carries over from another test.
        PaySdk.clear()
        // The microphone permission is granted up front, so recording pages never stop to ask for
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        hearTone()
    }

    @After
    fun tearDown() {
        server.close()
        getTranslator().release()
        PaySdk.clear()
    }

    /**
     * Throws if the row at position is not laid out, because findViewHolderForAdapterPosition then
     * returns null.
     */
    private fun text(list: RecyclerView, position: Int, id: Int) =
        rows(list).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * A heard sentence is the server's translation of "voice of" into lang, then a space, a
     * decimal number, a space and at least one more character.
     */
    private fun heardPattern(lang: String) = Regex(TranslateServer.translate("voice of", "en", lang) + " [0-9.]+ .+")

    /** Speaks through the classic page's button [button] and waits for the new row. */
    private fun speak(page: ChatPage, button: Int, list: RecyclerView) {
        // The count is taken before the click, so the wait below needs exactly one new row.
        val before = list.adapter!!.itemCount
        page.findViewById<View>(button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as VoiceInputDialog
        dialog.findViewById<View>(R.id.mic_button).performClick()
        // The recording is held for 800 ms before it is confirmed.
        pause(800)
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil { list.adapter!!.itemCount == before + 1 }
    }

    @Test
    fun classicChatTranslatesBothSidesSavesPagesAndClears() {
        val controller = Robolectric.buildActivity(ChatPage::class.java).setup()
        val page = controller.get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // The default row is there; left speaks Chinese into English, right the reverse.
        assertEquals(1, list.adapter!!.itemCount)
        // The first visit dims the page under a guide to the language button; later ones don't.
        shadowOf(Looper.getMainLooper()).idle()
        // The first-visit guide dims the window to 0.7 alpha.
        assertEquals(0.7f, page.window.attributes.alpha)
        signIn(page)
        speak(page, R.id.left_button, list)
        speak(page, R.id.right_button, list)
        val zh = text(list, 1, R.id.source)
        assertTrue(zh, zh.matches(heardPattern("zh")))
        assertEquals(TranslateServer.translate(zh, "zh", "en"), text(list, 1, R.id.target))
        val en = text(list, 2, R.id.source)
        assertTrue(en, en.matches(heardPattern("en")))
        assertEquals(TranslateServer.translate(en, "en", "zh"), text(list, 2, R.id.target))
        // A row from the left button has view type 0, and one from the right button has type 1.
        assertEquals(listOf(0, 1), (1..2).map { list.adapter!!.getItemViewType(it) })
        // No failure toast was shown during either utterance.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.audio_translate_fail)))

        // Rows are saved when the page pauses; after a restart, pulling pages them back in.
        controller.pause().stop().destroy()
        // The saved rows are the default one plus the two spoken ones.
        waitUntil { dao.loadRecent(0).size == 3 }
        // These give the table more than 20 rows, so a single pull fills a full page.
        repeat(25) { i -> dao.insert(Chat().apply { id = 100L + i; source = "s$i"; target = "t$i"; createTime = 1000L + i }) }
        val again = Robolectric.buildActivity(ChatPage::class.java).setup().get()
        val list2 = again.findViewById<RecyclerView>(R.id.recycler_view)
        // A restarted page shows only its default row until the user pulls.
        assertEquals(1, list2.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1f, again.window.attributes.alpha)
        // The pull gesture ends in the layout's refresh listener.
        val refresh = again.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // The listener is read from SmartRefreshLayout's private mRefreshListener field and called
        // directly instead of through a drag.
        val listener = SmartRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
        (listener.get(refresh) as OnRefreshListener).onRefresh(refresh)
        // 20 loaded rows plus the default make 21.
        waitUntil { list2.adapter!!.itemCount == 21 }
        // The newest 20 rows come in oldest first, above the default.
        assertEquals(en, text(list2, 19, R.id.source))

        // Clear empties the table and shows the default again.
        again.findViewById<View>(R.id.clear_button).performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.confirm).performClick()
        // After the confirm, the list is back to its single default row, and the table keeps one
        // row to match.
        assertEquals(1, list2.adapter!!.itemCount)
        assertEquals(1, dao.loadRecent(0).size)
    }

    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * A long press opens a popup menu; the item is clicked in the application's latest popup
     * window.
     */
    private fun menu(list: RecyclerView, position: Int, item: Int) {
        rows(list).findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
    }

    @Test
    fun classicRowsAreCopiedDeletedAndClearedFromTheirButtonsAndMenu() {
        // Three rows with ids 10 to 12 and rising createTime values, so the pull lists s0, s1 and
        // s2 in that order.
        repeat(3) { i -> dao.insert(Chat().apply { id = 10L + i; source = "s$i"; target = "t$i"; toLang = "en"; createTime = 1000L + i }) }
        val page = Robolectric.buildActivity(ChatPage::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val listener = SmartRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
        (listener.get(refresh) as OnRefreshListener).onRefresh(refresh)
        // No default row here: positions 0 to 2 are exactly the stored rows.
        assertEquals(listOf("s0", "s1", "s2"), (0..2).map { text(list, it, R.id.source) })

        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.copy_dst).performClick()
        assertEquals("t0", clipboard())
        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete).performClick()
        assertEquals("s1", text(list, 0, R.id.source))
        // Deleting the row at position 0 also removes id 10 from the table.
        assertEquals(false, dao.exists(10))

        menu(list, 0, R.id.copy_source)
        assertEquals("s1", clipboard())
        menu(list, 0, R.id.delete)
        assertEquals("s2", text(list, 0, R.id.source))
        menu(list, 0, R.id.clear_all)
        // Clear all from the menu leaves no rows at all, unlike the classic page's clear button,
        // which brings the default row back.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(0, dao.loadRecent(0).size)
    }

    /**
     * Uses a fixed x of 10; only the action and y change, with y 500 on the button and y 900 as
     * the slide away.
     */
    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, y, 0))
    }

    @Test
    fun v7ChatHoldsToTalkCancelsOnSlideSwitchesLayoutsAndKeepsHistory() {
        val page = Robolectric.buildActivity(ChatPageV7::class.java).setup().get()
        assertEquals(1, page.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        // left_toggle switches the page to the top and bottom layout, which has two lists.
        page.findViewById<View>(R.id.left_toggle).performClick()
        val top = page.findViewById<RecyclerView>(R.id.top_list)
        val bottom = page.findViewById<RecyclerView>(R.id.bottom_list)

        // Holding the top mic records the left language (English) into the right one (Chinese).
        val mic = page.findViewById<View>(R.id.top_mic)
        touch(mic, MotionEvent.ACTION_DOWN, 500f)
        assertTrue((ShadowDialog.getLatestDialog() as TalkDialog).isShowing)
        pause(800)
        touch(mic, MotionEvent.ACTION_UP, 500f)
        waitUntil { text(top, 0, R.id.source).matches(heardPattern("en")) }
        // The single utterance appears in both lists: the top one with source and translation, the
        // bottom one with the same source.
        assertEquals(1, top.adapter!!.itemCount)
        assertEquals(1, bottom.adapter!!.itemCount)
        val en = text(top, 0, R.id.source)
        assertTrue(en, en.matches(heardPattern("en")))
        assertEquals(TranslateServer.translate(en, "en", "zh"), text(top, 0, R.id.target))
        assertEquals(en, text(bottom, 0, R.id.source))

        // Sliding away before letting go sends nothing.
        val bottomMic = page.findViewById<View>(R.id.bottom_mic)
        touch(bottomMic, MotionEvent.ACTION_DOWN, 500f)
        pause(600)
        // The move to y 900 before lifting cancels the recording.
        touch(bottomMic, MotionEvent.ACTION_MOVE, 900f)
        touch(bottomMic, MotionEvent.ACTION_UP, 900f)
        // 1.5 s is longer than the 800 ms hold that produced a row before, and still no row is
        // added.
        pause(1500)
        assertEquals(1, top.adapter!!.itemCount)

        // Back to left/right: the row follows, and a tap on the right menu opens the dialog to
        // record Chinese into English.
        page.findViewById<View>(R.id.top_toggle).performClick()
        val list = page.findViewById<RecyclerView>(R.id.list)
        assertEquals(1, list.adapter!!.itemCount)
        page.findViewById<View>(R.id.right_menu).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TalkDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.mic_button).performClick()
        pause(800)
        // A second mic click stops the recording; this dialog is not confirmed.
        dialog.findViewById<View>(R.id.mic_button).performClick()
        waitUntil { list.adapter!!.itemCount == 2 }
        val zh = text(list, 1, R.id.source)
        assertTrue(zh, zh.matches(heardPattern("zh")))
        assertEquals(TranslateServer.translate(zh, "zh", "en"), text(list, 1, R.id.target))

        // Each utterance leaves a finished talk record in the history.
        val records = runBlocking { AppDatabase.getInstance().translate7Dao().getType7Records().first() }
        // Two records with man 1 whose source JSON holds status 1, one per utterance sent and none
        // for the cancelled slide.
        assertEquals(2, records.count { it.man == 1 && it.source.contains("\"status\":1") })
    }

    @Test
    fun realtimeStreamsPairsStopsAndStartsAgainAfterADisconnect() {
        val controller = Robolectric.buildActivity(RealtimePage::class.java).setup()
        val page = controller.get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        val mic = page.findViewById<View>(R.id.mic)
        val tips = page.findViewById<TextView>(R.id.tv_tips)
        // "auto" as the source is taken as Chinese.
        page.findViewById<LangBar>(R.id.lang_bar).languageChangeCallback!!.onLanguagesChanged("auto", "fr")
        // The translator reports zh as its source after the bar sets auto.
        assertEquals("zh", TranslatorManager.translator.sourceLanguage)

        mic.performClick()
        assertEquals(app.getString(R.string.click_mic_to_pause), tips.text.toString())
        // A finished sentence moves up into the history once the next result arrives.
        waitUntil { list.adapter!!.itemCount >= 2 }
        val finished = text(list, 0, R.id.source_text)
        // The finished sentence is the server's Chinese for "heard", then 2.0 and more text.
        assertTrue(finished, finished.matches(Regex(TranslateServer.translate("heard", "en", "zh") + " 2.0 .+")))
        // Its target goes through English: zh to en, then en to fr.
        assertEquals(TranslateServer.translate(TranslateServer.translate(finished, "zh", "en"), "en", "fr"), text(list, 0, R.id.target_text))
        // The last row holds the result still in progress, and it already has text.
        assertTrue(text(list, list.adapter!!.itemCount - 1, R.id.source_text).isNotEmpty())
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_state).visibility)

        // Tapping again stops.
        mic.performClick()
        assertEquals(app.getString(R.string.click_mic_to_speak), tips.text.toString())

        // Started again, then the session ends while the page is in the background: the next tap
        // starts a new one instead of stopping.
        mic.performClick()
        waitUntil { list.adapter!!.itemCount >= 3 }
        // A pause and resume ends the session, after which the tips go back to the speak prompt.
        controller.pause().resume()
        waitUntil { tips.text.toString() == app.getString(R.string.click_mic_to_speak) }
        pause(500)
        mic.performClick()
        assertEquals(app.getString(R.string.click_mic_to_pause), tips.text.toString())
        val count = list.adapter!!.itemCount
        // New rows after the tap show that the new session is streaming.
        waitUntil { list.adapter!!.itemCount > count }
        controller.pause().stop().destroy()
    }
}
