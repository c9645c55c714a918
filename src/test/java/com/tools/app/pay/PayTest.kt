package com.tools.app.pay

import com.tools.app.waitFor
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.common.UIHelper
import com.tools.pay.PaySdk
import com.tools.pay.ui.SubInfoPage
import com.tools.pay.ui.SubRecordPage
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.LoginCallback
import payment.PaySdkConfig
import paymodel.UserInfo
import standin.pay.PayStandIn

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayTest {

    @Before
    fun setUp() {
        PayStandIn.start()
        AppContext.setup(RuntimeEnvironment.getApplication())
        PaySdk.init(RuntimeEnvironment.getApplication(), PaySdkConfig(false, null))
        PaySdk.clear()
    }

    // The sign-in is kept in preferences that outlive the test: the next one starts signed out.
    @After
    fun tearDown() = PaySdk.clear()

    private fun signIn() = assertTrue(runBlocking { PaySdk.login(5) })

    @Test
    fun oneKeyLoginNeedsTheAgreementAndSignsTheDeviceIn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        UIHelper.openLogin(activity)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.login_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.pay_sdk_plz_agree_privacy), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertFalse(PaySdk.isLoggedIn())

        dialog.findViewById<android.widget.CheckBox>(R.id.agree_check_box).isChecked = true
        dialog.findViewById<View>(R.id.login_button).performClick()
        waitFor { PaySdk.isLoggedIn() }
        val user = PaySdk.getSession().getUser()!!
        assertTrue(user.getUserId().startsWith("U"))
        assertFalse(user.isVip())

        // A new launch tells the kept session to the login callback.
        var restored: String? = null
        PaySdk.init(activity, PaySdkConfig(false, null), object : LoginCallback {
            override fun onLoginResult(success: Boolean, userInfo: UserInfo?) { if (success) restored = userInfo?.uid }
        })
        waitFor { restored == user.getUserId() }
    }

    @Test
    fun logoutAndUnregisterClearTheSession() = runBlocking {
        signIn()
        assertTrue(PaySdk.logout())
        assertFalse(PaySdk.isLoggedIn())
        assertNull(PaySdk.getSession().getUser())
        // Signed out, the service refuses the account's calls.
        assertNull(PaySdk.fetchSubInfo(1))

        signIn()
        assertTrue(PaySdk.unregister())
        assertFalse(PaySdk.isLoggedIn())
        assertNull(PaySdk.getSession().getUser())
        assertFalse(PaySdk.logout())

        // A refresh answered after the session ended does not sign the device in again.
        signIn()
        val refresh = async { PaySdk.getUserInfo() }
        yield()
        PaySdk.clear()
        assertNull(refresh.await())
        assertFalse(PaySdk.isLoggedIn())
    }

    @Test
    fun subInfoPageShowsTheEmptySubscription() {
        // Signed in and not a VIP: the page says there is no subscription.
        signIn()
        val page = Robolectric.buildActivity(SubInfoPage::class.java).setup().get()
        waitFor { page.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.content).visibility)
        assertEquals(page.getString(R.string.pay_sdk_not_vip), page.findViewById<TextView>(R.id.date).text.toString())

        // Signed out: the subscription of every channel is asked for, and none is shown.
        PaySdk.clear()
        val guest = Robolectric.buildActivity(SubInfoPage::class.java).setup().get()
        val none = guest.getString(R.string.pay_sdk_no_sub_info)
        waitFor { guest.findViewById<TextView>(R.id.next_pay_date).text.toString() == none }
        assertEquals(none, guest.findViewById<TextView>(R.id.pay_channel).text.toString())
        assertFalse(guest.findViewById<View>(R.id.cancel_sub).isEnabled)
    }

    @Test
    fun subRecordPageShowsNoRecords() {
        signIn()
        val page = Robolectric.buildActivity(SubRecordPage::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter != null }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.empty).visibility)
    }
}
