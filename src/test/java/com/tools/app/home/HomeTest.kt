/*
 * Runs MainPage under each skin, chosen with setSkin before the page is built, and checks which
 * home fragment it hosts and which pages its buttons start. Other tests cover the VIP or purchase
 * page shown first, the language bar, the double back to exit, and signing in, out and
 * unregistering through PaySdk from the Me tab and the Me dialog. The rest cover feedback, offline
 * pack download and cancel, and the VIP-only offline switch. Started pages are read from the
 * application's started-activity queue, where each read removes one entry. setUp starts PayStandIn
 * and then initialises and clears PaySdk; tearDown puts skin V7 back and clears PaySdk again.
 */
package com.tools.app.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.R
import com.tools.app.pause
import com.tools.app.pickInChooser
import com.tools.app.rows
import com.tools.app.setSkin
import com.tools.app.signIn
import com.tools.app.waitUntil
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.dp
import com.tools.app.common.LanguageRepository
import com.tools.app.db.Translate
import com.tools.app.request.ApiTranslator
import com.tools.app.request.getTranslator
import com.tools.app.ui.MainFragment
import com.tools.app.ui.MainFragment2
import com.tools.app.ui.MainFragment3
import com.tools.app.ui.MainFragment4
import com.tools.app.ui.MainFragment5
import com.tools.app.ui.MainFragment6
import com.tools.app.ui.MainFragment8
import com.tools.app.ui.MeFragment
import com.tools.app.ui.adapter.HomeTextAdapter4
import com.tools.app.ui.dialog.FeedbackDialog
import com.tools.app.ui.dialog.MeDialog
import com.tools.app.v7ui.activity.MainFragment7
import com.tools.app.v7ui.dialog.MessageDialog
import com.tools.pay.PaySdk
import com.zenlenor.king.translator.ex.activity.PurchasePage
import com.zenlenor.king.translator.ui.DocPage
import com.zenlenor.king.translator.ui.MainPage
import com.zenlenor.king.translator.ui.OcrCameraPage
import com.zenlenor.king.translator.ui.OfflineManagePage
import com.zenlenor.king.translator.ui.RecordPage
import com.zenlenor.king.translator.ui.vip.VipPage
import com.zenlenor.king.translator.ui.view.LangBar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import payment.PaySdkConfig
import standin.pay.PayStandIn
import standin.translate.TranslateServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The pay side is started before PaySdk.init, and clear then leaves no signed-in user.
        PayStandIn.start()
        PaySdk.init(app, PaySdkConfig(false, null))
        PaySdk.clear()
    }

    // The sign-in is kept in preferences that outlive the test: the next one starts signed out.
    @After
    fun tearDown() {
        setSkin("V7")
        PaySdk.clear()
    }

    /**
     * Pops the next started activity and returns its class name, or null when none has been
     * started.
     */
    private fun nextPage() = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * The skin must be set before MainPage is built, because the page picks its home fragment when
     * it is created. That fragment carries the tag "Main".
     */
    private fun home(skin: String): Pair<MainPage, Fragment> {
        setSkin(skin)
        val page = Robolectric.buildActivity(MainPage::class.java).setup().get()
        return page to page.supportFragmentManager.findFragmentByTag("Main")!!
    }

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    @Test
    fun everyHomeRunsInMainPageUnderItsSkinAndOpensItsPages() {
        // Each entry pairs a skin with its home class and one button with the page that button
        // opens.
        val homes = listOf(
            Triple("V1", MainFragment::class.java, R.id.camera_button to OcrCameraPage::class.java),
            Triple("V3", MainFragment3::class.java, R.id.record_button to RecordPage::class.java),
            Triple("V4", MainFragment4::class.java, R.id.offline_button to OfflineManagePage::class.java),
            Triple("V8", MainFragment8::class.java, R.id.offline to OfflineManagePage::class.java),
        )
        for ((skin, type, entry) in homes) {
            val (_, home) = home(skin)
            assertEquals(skin, type, home.javaClass)
            // Each of these homes opens VipPage at launch. Reading it here takes it off the queue,
            // so the next check sees the page the button started.
            assertEquals(VipPage::class.java.name, nextPage())
            home.click(entry.first)
            assertEquals(skin, entry.second.name, nextPage())
        }
        // The tab hosts (V2, V5, V6) show the default home first and the Me page on their last
        // tab; V6's camera tab opens the camera.
        for ((skin, type) in listOf("V2" to MainFragment2::class.java, "V5" to MainFragment5::class.java, "V6" to MainFragment6::class.java)) {
            val (_, home) = home(skin)
            assertEquals(skin, type, home.javaClass)
            // Tab hosts keep the default MainFragment under the tag "HOME" and show MeFragment
            // under "ME" after the last tab is tapped.
            assertTrue(home.childFragmentManager.findFragmentByTag("HOME") is MainFragment)
            val tabs = home.requireView().findViewById<android.view.ViewGroup>(R.id.tab_container)
            tabs.getChildAt(tabs.childCount - 1).performClick()
            assertTrue(skin, home.childFragmentManager.findFragmentByTag("ME") is MeFragment)
        }
        val (_, v6) = home("V6")
        // Takes V6's launch VipPage off the queue, so the camera page is the next one read.
        nextPage()
        v6.requireView().findViewById<android.view.ViewGroup>(R.id.tab_container).getChildAt(1).performClick()
        assertEquals(OcrCameraPage::class.java.name, nextPage())
        // The shipped skin's home, with its purchase page.
        assertTrue(home("V7").second is MainFragment7)
        assertEquals(PurchasePage::class.java.name, nextPage())
    }

    @Test
    fun v4HomeMadeAgainKeepsOneRowSpacingAndAFailedUnregisterIsNoSuccess() {
        val (page, home) = home("V4")
        // Detaching and attaching the fragment creates its view again. The count must stay at 1,
        // so spacing added on every view creation would show up here as 2.
        page.supportFragmentManager.beginTransaction().detach(home).commitNow()
        page.supportFragmentManager.beginTransaction().attach(home).commitNow()
        assertEquals(1, home.requireView().findViewById<RecyclerView>(R.id.recycler_view).itemDecorationCount)
        // Signed out, the pay stand-in refuses to unregister.
        home.click(R.id.unregister_button)
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.confirm).performClick()
        // Waits for the unregister call to come back. The latest toast must not be the success
        // message.
        pause(1500)
        assertFalse(ShadowToast.getTextOfLatestToast() == app.getString(R.string.unregister_success))
    }

    @Test
    fun homeTextRowBeingRemovedIgnoresItsExpandTap() {
        val adapter = HomeTextAdapter4()
        val list = RecyclerView(app).also { it.layoutManager = LinearLayoutManager(app); it.adapter = adapter }
        adapter.submitList(listOf(Translate().apply { source = "hello"; target = "bonjour" }))
        // Holds on to the row view created for the first item.
        val row = rows(list).findViewHolderForAdapterPosition(0)!!.itemView
        // Empties the list and waits until the adapter has applied the change.
        adapter.submitList(emptyList())
        waitUntil { adapter.itemCount == 0 }
        // A tap on the expand button of the row now being removed must open no dialog.
        row.findViewById<View>(R.id.expand).performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun classicHomesShowTheRestyledLanguageBarThatPicksAndSwaps() {
        // The default home (V1) and V3's: two white 44dp boxes either side of the exchange button.
        for (skin in listOf("V1", "V3")) {
            val bar = home(skin).second.requireView().findViewById<LangBar>(R.id.lang_bar)
            // Runs pending main-thread work so the bar is measured and laid out.
            shadowOf(Looper.getMainLooper()).idle()
            with(bar.viewBinding) {
                assertEquals(R.drawable.bg_white_corner_10, shadowOf(fromContainer.background).createdFromResId)
                // The from box starts at 0, is 44dp tall, and ends 16dp before the exchange
                // button. The to box starts 16dp after it and reaches the bar's right edge, and
                // both boxes are the same width.
                assertEquals(listOf(0, dp(44), exchange.left - dp(16)), listOf(fromContainer.left, fromContainer.height, fromContainer.right))
                assertEquals(listOf(exchange.right + dp(16), bar.width), listOf(toContainer.left, toContainer.right))
                assertEquals(fromContainer.width, toContainer.width)
            }
        }
        val bar = home("V3").second.requireView().findViewById<LangBar>(R.id.lang_bar)
        val from = bar.getFromLang()
        bar.viewBinding.toLang.performClick()
        // Picks French as the target in the chooser, then swaps. The old from-language becomes the
        // target, French becomes the source, and the from label shows French's cleaned name.
        pickInChooser("fr")
        bar.viewBinding.exchange.performClick()
        assertEquals("fr" to from, bar.getFromLang() to bar.getToLang())
        assertEquals(cleanLanguageName("fr"), bar.viewBinding.fromLang.text.toString())
    }

    @Test
    fun vipGateShowsThePurchasePageFirstAndTheHomeGoesOnAfterIt() {
        // V3 is launched the way SplashPage hands on a pdf from another app.
        setSkin("V3")
        // Launched with a document from another app (SplashPage hands it on so).
        val doc = Uri.parse("file:///sdcard/Download/a.pdf")
        val controller = Robolectric.buildActivity(MainPage::class.java,
            Intent(app, MainPage::class.java).setDataAndType(doc, "application/pdf")).setup()
        val gate = shadowOf(app).nextStartedActivity
        assertEquals(VipPage::class.java.name, gate.component?.className)
        // The VIP page is opened with "from" set to "start".
        assertEquals("start", gate.getStringExtra("from"))
        // The launch report waits until the user is back from the VIP page.
        assertFalse(ShadowLog.getLogsForTag("FunReportSdk").any { it.msg == "launch report" })
        // Back from the VIP page unpaid: the start steps go on to the report.
        controller.pause().resume()
        assertTrue(ShadowLog.getLogsForTag("FunReportSdk").any { it.msg == "launch report" })
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DocPage::class.java.name, opened.component?.className)
        assertEquals(doc, opened.data)
        assertFalse(Data.isUserVip())
    }

    @Test
    fun backTwiceLeaves() {
        // The first back shows the "click again" toast and keeps the page open. The second back
        // finishes it.
        val (page, _) = home("V3")
        page.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.isFinishing)
        assertEquals(app.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast())
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun mePageLogsInShowsTheUserLogsOutAndUnregisters() {
        Data.prepare()
        val (_, home) = home("V5")
        val tabs = home.requireView().findViewById<android.view.ViewGroup>(R.id.tab_container)
        // In V5 the Me page is the third tab, at index 2.
        tabs.getChildAt(2).performClick()
        val me = home.childFragmentManager.findFragmentByTag("ME")!!
        fun meName() = me.requireView().findViewById<TextView>(R.id.nickname).text
        // Signed out: the avatar offers the sign-in dialog, which signs in at the stand-in.
        me.click(R.id.avatar)
        signIn()
        // Waits until PaySdk is signed in and Data's user flow carries a uid.
        waitUntil { PaySdk.isLoggedIn() && Data.getUserInfoFlow().value.uid.isNotEmpty() }
        val uid = Data.getUserInfoFlow().value.uid
        // The nickname reads "ID：" followed by the uid, with a full-width colon.
        waitUntil { meName() == "ID：$uid" }
        assertEquals(app.getString(R.string.not_vip), me.requireView().findViewById<TextView>(R.id.vip_text).text)

        me.click(R.id.logout)
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.confirm).performClick()
        // Logging out needs the confirm in the MessageDialog, and a toast reports success.
        waitUntil { !PaySdk.isLoggedIn() }
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.logout_success) }
        // Signed out, the page shows no id.
        waitUntil { meName() == "ID：" }

        me.click(R.id.avatar)
        signIn()
        waitUntil { PaySdk.isLoggedIn() }
        // Unregistering also needs a confirm. It ends with a success toast and leaves the user
        // signed out.
        me.click(R.id.unregister)
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unregister_success) }
        assertFalse(PaySdk.isLoggedIn())
        waitUntil { meName() == "ID：" }

        // The dialog form, behind V3's settings button, signs in and out the same way.
        home("V3").second.click(R.id.setting_button)
        val dialog = ShadowDialog.getLatestDialog() as MeDialog
        dialog.findViewById<View>(R.id.avatar).performClick()
        signIn()
        waitUntil { PaySdk.isLoggedIn() && Data.getUserInfoFlow().value.uid.isNotEmpty() }
        val user = Data.getUserInfoFlow().value
        // The dialog shows displayId, falling back to the uid when displayId is empty.
        waitUntil { dialog.findViewById<TextView>(R.id.nickname).text == "ID：${user.displayId().ifEmpty { user.uid }}" }
        dialog.findViewById<View>(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.confirm).performClick()
        // Once signed out, the dialog shows the app name in place of an id.
        waitUntil { !PaySdk.isLoggedIn() && dialog.findViewById<TextView>(R.id.nickname).text == app.getString(R.string.app_name) }

        // A new launch starts signed out too: the stored user is the signed-out one.
        PaySdk.init(app, PaySdkConfig(false, null))
        Data.prepare()
        shadowOf(Looper.getMainLooper()).idle()
        home("V3").second.click(R.id.setting_button)
        val relaunched = ShadowDialog.getLatestDialog() as MeDialog
        waitUntil { relaunched.findViewById<TextView>(R.id.nickname).text == app.getString(R.string.app_name) }
    }

    @Test
    fun feedbackNeedsContentAndIsReported() {
        val (_, home) = home("V5")
        val tabs = home.requireView().findViewById<android.view.ViewGroup>(R.id.tab_container)
        tabs.getChildAt(2).performClick()
        home.childFragmentManager.findFragmentByTag("ME")!!.click(R.id.feedback)
        val dialog = ShadowDialog.getLatestDialog() as FeedbackDialog
        // The tip text is formatted with the app's name.
        assertEquals(app.getString(R.string.feedback_tip, app.getString(R.string.app_name)),
            dialog.findViewById<TextView>(R.id.tip_text).text.toString())
        // Submitting with no content keeps the dialog open and shows a toast asking for text.
        dialog.findViewById<View>(R.id.submit_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.plz_input_feedback_text), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.content_input).setText("The camera is slow")
        dialog.findViewById<EditText>(R.id.contact_input).setText("me@example.com")
        // With content filled in, submit closes the dialog and logs an "event feedback" entry to
        // FunReportSdk that holds both the content and the contact.
        dialog.findViewById<View>(R.id.submit_btn).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(ShadowLog.getLogsForTag("FunReportSdk").any {
            it.msg.startsWith("event feedback") && "The camera is slow" in it.msg && "me@example.com" in it.msg
        })
        // The success toast comes from posted work, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlinePackIsDownloadedShownInstalledAndDeleted() {
        // The pack download needs the server. It is closed in finally even if a wait fails.
        val server = TranslateServer().start()
        try {
            val page = Robolectric.buildActivity(OfflineManagePage::class.java).setup().get()
            val list = page.findViewById<RecyclerView>(R.id.recycler_view)
            // The first language whose code is not "en". Its index in allLanguages is also its row
            // position in the list.
            val index = LanguageRepository.allLanguages.indexOfFirst { it.code != "en" }
            val code = LanguageRepository.allLanguages[index].code
            fun button() = list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<TextView>(R.id.button)
            assertEquals(app.getString(R.string.download), button().text)
            button().performClick()
            // Waits until the pack is marked downloaded and no download is still running.
            waitUntil { EventLogger.isDownloaded(code) && !ApiTranslator.isAnyDownloading() }
            waitUntil { button().text == app.getString(R.string.delete) }
            // After the download the translator reports the pack as installed.
            assertTrue(runBlocking { getTranslator().isInstalled(code) })

            // Deleting asks for confirmation. Afterwards the button reads "download" again, and
            // both the flag and the install are gone.
            button().performClick()
            (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.confirm).performClick()
            waitUntil { button().text == app.getString(R.string.download) }
            assertFalse(EventLogger.isDownloaded(code))
            assertFalse(runBlocking { getTranslator().isInstalled(code) })
        } finally {
            server.close()
        }
    }

    @Test
    fun aDownloadingOfflinePackOffersCancel() {
        // A server that takes the request and never answers keeps the download going.
        val silent = java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))
        // Points the translator's server at that socket.
        System.setProperty("translator.server", "http://127.0.0.1:${silent.localPort}")
        try {
            val page = Robolectric.buildActivity(OfflineManagePage::class.java).setup().get()
            val list = page.findViewById<RecyclerView>(R.id.recycler_view)
            val row = list.findViewHolderForAdapterPosition(LanguageRepository.allLanguages.indexOfFirst { it.code != "en" })!!.itemView
            row.findViewById<View>(R.id.button).performClick()
            // While the download runs, the row shows its progress bar and the button offers
            // cancel.
            waitUntil { row.findViewById<View>(R.id.progress_bar).visibility == View.VISIBLE }
            assertEquals(app.getString(R.string.cancel), row.findViewById<TextView>(R.id.button).text)
        } finally {
            // Closing the socket ends the hanging request. The wait below then leaves no download
            // running for later tests.
            silent.close()
        }
        waitUntil { !ApiTranslator.isAnyDownloading() }
    }

    @Test
    fun offlineSwitchIsRefusedToANonVipUser() {
        val page = Robolectric.buildActivity(OfflineManagePage::class.java).setup().get()
        val switch = page.findViewById<CompoundButton>(R.id.offline_switch)
        // A non-VIP user turning the switch on opens VipPage with "from" set to "offline". The
        // switch goes back off, and the stored VIP flag stays false.
        switch.isChecked = true
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VipPage::class.java.name, intent.component?.className)
        assertEquals("offline", intent.getStringExtra("from"))
        assertFalse(switch.isChecked)
        assertFalse(Data.isPrefVip())
    }
}

