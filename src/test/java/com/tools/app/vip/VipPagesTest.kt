/*
 * Robolectric tests that walk the VIP purchase screens from opening to a cancelled payment, with
 * an account that is signed in but has bought nothing. setUp starts PayStandIn, initialises and
 * clears PaySdk, then signs in, so every test begins from that one account. Each test builds a
 * page, waits for PaySdk's plans to fill the list, switches channel, picks a plan and taps pay,
 * and payAndAgree accepts the agreement and returns the failure text. The skin chosen through
 * setSkin decides which VipFragment VipPage shows, and it outlives a test, so tearDown puts V7
 * back. The last test instead closes the agreement and checks that restoring finds no account.
 */
package com.tools.app.vip

import com.tools.app.waitFor
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.R
import com.tools.app.setSkin
import com.tools.app.ui.dialog.VipAgreementDialog
import com.tools.app.ui.vip.BaseVipFragment
import com.tools.app.ui.vip.VipFragment
import com.tools.app.ui.vip.VipFragment2
import com.tools.app.ui.vip.VipFragment3
import com.tools.app.ui.vip.VipFragment4
import com.tools.app.ui.vip.VipFragment5
import com.tools.app.ui.vip.VipFragment6
import com.tools.app.ui.vip.VipFragment8
import com.tools.app.v7ui.dialog.MessageDialog
import com.tools.pay.PaySdk
import com.zenlenor.king.translator.ex.activity.PurchasePage
import com.zenlenor.king.translator.ui.vip.VipPage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class VipPagesTest {

    @Before
    fun setUp() {
        PayStandIn.start()
        // PaySdk is initialised with the Robolectric application, the same application the pages
        // built below run in.
        PaySdk.init(RuntimeEnvironment.getApplication(), PaySdkConfig(false, null))
        PaySdk.clear()
        // Signed in is not paid: the device's account has no purchase.
        assertTrue(runBlocking { PaySdk.login(5) })
    }

    // The sign-in is kept in preferences that outlive the test: the next one starts signed out.
    @After
    fun tearDown() {
        // The first test leaves whichever skin it set last, and the skin picks VipPage's fragment,
        // so V7 is put back for the tests that follow.
        setSkin("V7")
        PaySdk.clear()
    }

    /**
     * The skin table names its ids as strings, so they are looked up at run time. An unknown name
     * gives 0, which matches no view, so findViewById then gives null; the wx_channel check relies
     * on that for skins without that view.
     */
    private fun id(name: String) = RuntimeEnvironment.getApplication().resources
        .getIdentifier(name, "id", RuntimeEnvironment.getApplication().packageName)

    /**
     * Taps pay with the agreement unticked, agrees in the dialog, runs back (the way back from a pay
     * page) and returns the failure shown.
     */
    private fun payAndAgree(payButton: View, agree: Int, back: () -> Unit = {}): String {
        payButton.performClick()
        // The dialog is read straight after the click with no wait, so the pay tap must show the
        // agreement at once.
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        agreement.findViewById<View>(agree).performClick()
        assertFalse(agreement.isShowing)
        // back runs after agreeing and before the wait, so a pay page opened by the agreement can
        // be left before the failure dialog is looked for.
        back()
        // The failure comes later than the click, so the newest dialog is polled until it is a
        // MessageDialog rather than read at once.
        waitFor { ShadowDialog.getLatestDialog() is MessageDialog }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString()
    }

    @Test
    fun vipPageOfEverySkinSellsAPlanOnlyAfterTheAgreementAndEndsUnpaid() {
        // skin, the fragment its switch picks, that fragment's plan list and pay button
        val skins = listOf(
            listOf("V7", VipFragment::class.java, "plan_list", "pay_button"),
            listOf("V2", VipFragment2::class.java, "plan_list", "pay_button"),
            listOf("V3", VipFragment3::class.java, "recycler_view", "pay_button"),
            listOf("V4", VipFragment4::class.java, "rv_plans", "btn_purchase"),
            listOf("V5", VipFragment5::class.java, "plan_recycler", "pay_button"),
            listOf("V6", VipFragment6::class.java, "option_list", "pay_button"),
            listOf("V8", VipFragment8::class.java, "pay_list", "pay_button"),
        )
        // Each row is a List<Any>, so the destructured values are cast back to String where a
        // String is needed; the Class value is compared as it is.
        for ((skin, type, listId, payId) in skins) {
            setSkin(skin as String)
            // A fresh page is built for each skin after setSkin, so that page picks the skin's
            // fragment.
            val controller = Robolectric.buildActivity(VipPage::class.java).setup()
            val page = controller.get()
            val fragment = page.supportFragmentManager.findFragmentById(R.id.fragment_container) as BaseVipFragment
            assertEquals(type, fragment.javaClass)
            val view = fragment.requireView()
            val list = view.findViewById<RecyclerView>(id(listId as String))
            // A guest gets the Alipay and the WeChat plans of the catalogue, Alipay chosen first.
            waitFor { (list.adapter?.itemCount ?: 0) > 0 }
            // Worked numbers: 5 plans come back in all, Alipay (channel 1) is selected first and
            // lists 3 of them, so WeChat (channel 0) must list the other 2, and 3 + 2 = 5.
            assertEquals(5, fragment.skus.size)
            assertEquals(1, fragment.getSelectedChannel())
            assertEquals(3, list.adapter!!.itemCount)
            // Only skins whose layout has wx_channel are switched to WeChat. The others stay on
            // Alipay, so the plan picked below may belong to either channel.
            val wx = view.findViewById<View?>(id("wx_channel"))
            if (wx != null) {
                wx.performClick()
                assertTrue(wx.isSelected)
                assertEquals(0, fragment.getSelectedChannel())
                assertEquals(2, list.adapter!!.itemCount)
            }
            // The row at position 1, the second plan, has no view holder until the list has laid
            // it out, so it is waited for before it is clicked.
            waitFor { list.findViewHolderForAdapterPosition(1) != null }
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val plan = fragment.getSelectedSku()!!
            // The picked plan must belong to the channel on show and must not be the one marked
            // default, so pay is tapped for a plan the user chose.
            assertEquals(fragment.getSelectedChannel(), plan.channel)
            assertFalse(plan.isDefault)
            assertFalse(fragment.isVip())

            // An Alipay plan opens its pay page; the user comes back from it unpaid.
            assertEquals("Payment cancelled", payAndAgree(view.findViewById(id(payId as String)), R.id.agree_button) {
                // Leaving the pay page is played as a pause and then a resume of the page's
                // controller, once the ACTION_VIEW intent has been seen. For a WeChat plan, back
                // does nothing.
                if (plan.channel == PaySdk.aliPay) {
                    waitFor { shadowOf(page).nextStartedActivity?.action == Intent.ACTION_VIEW }
                    controller.pause().resume()
                }
            })
            assertTrue(fragment.isVip())
            assertFalse(page.isFinishing)
        }
        // This is checked once, after all seven skins: seven cancelled payments must still leave
        // the signed-in account without VIP.
        assertFalse(runBlocking { PaySdk.getUserInfo() }!!.isVip())
    }

    @Test
    fun purchasePageSellsAPlanOnlyAfterTheAgreementAndEndsUnpaid() {
        // PurchasePage has its own Alipay and WeChat views and an agreement checkbox instead of a
        // skinned fragment, so its ids come straight from R.
        val page = Robolectric.buildActivity(PurchasePage::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // As on VipPage, Alipay is selected first with 3 plans, and WeChat lists the other 2.
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(page.findViewById<View>(R.id.alipay).isSelected)
        page.findViewById<View>(R.id.wechat).performClick()
        assertTrue(page.findViewById<View>(R.id.wechat).isSelected)
        assertEquals(2, list.adapter!!.itemCount)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Here the row's own selected state shows the pick, so it is waited for before pay is
        // tapped.
        waitFor { list.findViewHolderForAdapterPosition(1)?.itemView?.isSelected == true }
        val agreed = page.findViewById<CheckBox>(R.id.checkbox)
        assertFalse(agreed.isChecked)

        // In this dialog the agreeing button is R.id.pay, not agree_button. The default back does
        // nothing, since WeChat is the chosen channel.
        assertEquals("Payment cancelled", payAndAgree(page.findViewById(R.id.pay_button), R.id.pay))
        // Agreeing in the dialog ticks the page's checkbox, which was unticked before the pay tap.
        assertTrue(agreed.isChecked)
        assertFalse(page.isFinishing)
        assertFalse(runBlocking { PaySdk.getUserInfo() }!!.isVip())
    }

    @Test
    fun vipPageClosedAgreementPaysNothingAndRestoreFindsNoAccount() {
        // The skin is set here rather than left to the previous test's tearDown, so this test
        // holds in any order.
        setSkin("V7")
        val page = Robolectric.buildActivity(VipPage::class.java).setup().get()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fragment_container) as BaseVipFragment
        // A selected plan shows that the plans have loaded, so pay has something to buy.
        waitFor { fragment.getSelectedSku() != null }
        page.findViewById<View>(R.id.pay_button).performClick()
        val agreement = ShadowDialog.getLatestDialog()
        agreement.findViewById<View>(R.id.close_button).performClick()
        // The main looper is idled so that the dismissal has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(agreement.isShowing)
        // No dialog came after the closed agreement, so no failure or other message was shown.
        assertSame(agreement, ShadowDialog.getLatestDialog())
        assertFalse(fragment.isVip())

        page.findViewById<View>(R.id.account).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.restore).performClick()
        // The toast is compared with the string resource rather than fixed text, so the check
        // follows whatever that resource holds.
        val none = page.getString(R.string.pay_sdk_failed_to_find_account)
        waitFor { ShadowToast.getTextOfLatestToast() == none }
        assertFalse(page.isFinishing)
    }
}
