/*
 * Shows the account and settings dialog for the given activity. The header reflects the user's VIP
 * state and identity, and each row opens a page, reports an event or asks for confirmation.
 * createView inflates the layout, and setupViews wires the click listeners. setupViews then
 * collects Data.getUserInfoFlow in the activity's lifecycleScope, so each emitted user redraws the
 * badges, VIP text, nickname and avatar. Logout and unregister first ask for confirmation in a
 * MessageDialog, then dismiss this dialog and run the PaySdk call in a coroutine with a loading
 * indicator.
 */
package com.tools.app.ui.dialog

import android.content.Intent
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.binding.FragmentMeBinding
import app.binding.MeHeaderBinding
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.App
import com.zenlenor.king.translator.ui.AboutPage
import com.zenlenor.king.translator.ui.OfflineManagePage
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.ActivityStackCallbacks
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.UIHelper
import com.tools.app.common.getScreenHeight
import com.tools.app.common.getStringById
import com.tools.app.common.isNotConfigured
import com.tools.app.common.loadImage
import com.tools.app.common.shortToast
import com.tools.app.db.AppDatabase
import com.tools.app.request.isOfflineSupport
import com.tools.pay.PaySdk
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class MeDialog(private val activity: ComponentActivity) : BaseCustomDialog(activity) {

    /**
     * Set only in createView; setupViews and the collector reach views through safe calls, so they
     * do nothing while this is null.
     */
    private var binding: FragmentMeBinding? = null
    /**
     * Bound to the root of the same inflated layout, so the header views are looked up inside that
     * layout instead of being inflated separately.
     */
    private var includeBinding: MeHeaderBinding? = null

    /**
     * The width is derived from the screen height. For example, a height of 2000 px gives (2000 *
     * 0.9).roundToInt() = 1800 px.
     */
    override fun getDialogWidth(): Int {
        // 屏幕的 90%
        return (getScreenHeight(App.getInstance()) * 0.9).roundToInt()
    }

    override fun createView(): View {
        binding = FragmentMeBinding.inflate(LayoutInflater.from(activity))
        includeBinding = MeHeaderBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun setupViews() {
        binding?.apply {
            avatar.setOnClickListener {
                handleLoginClick(it)
            }

            includeBinding?.vipEntry?.setOnClickListener {
                handleAccountClick(it)
            }

            // 离线功能
            offline.isVisible = isOfflineSupport()
            offline.setOnClickListener {
                openOfflineManage(it)
            }

            // 意见反馈
            feedback.setOnClickListener {
                openFeedback(it)
            }

            guideItem.setOnClickListener {
                openUserGuide(it)
            }

            // 关于应用
            about.setOnClickListener {
                openAbout(it)
            }

            // 退出登录
            logout.setOnClickListener {
                showLogoutDialog(it)
            }

            // 取消注册
            unregister.setOnClickListener {
                showUnregisterDialog(it)
            }

        }

        // Collection is tied to the activity's lifecycleScope, not to this dialog, so it keeps
        // running after dismiss.
        launchTask {
            activity.lifecycleScope.launch {
                Data.getUserInfoFlow().collectLatest {
                    binding?.also { itemBinding ->
                        itemBinding.logout.isVisible = (isNotConfigured || PaySdk.isLoggedIn())
                        if (it?.isVip == true) {
                            // For a VIP, the purchase badge appears only if Data.hasPurchase() is
                            // true. A non-VIP always sees it.
                            includeBinding?.purchaseBadge?.isVisible = Data.hasPurchase()
                            itemBinding.vipBadge.isVisible = true
                            includeBinding?.vipActionText?.text = activity.getString(R.string.subscribe_manage)
                            itemBinding.vipText.setTextColor(
                                ColorStateList.valueOf(ContextCompat.getColor(App.getInstance(), R.color.gold))
                            )
                            // The lifetime and expiry details come from Data.getUser(), not from
                            // the emitted value.
                            if (Data.getUser()?.isLifetimeVip() == true) {
                                itemBinding.vipText.text = activity.getString(R.string.vip_forever)
                            } else {
                                itemBinding.vipText.text =
                                    activity.getString(R.string.vip_expire, Data.getUser()?.getExpireDate())
                            }
                        } else {
                            includeBinding?.purchaseBadge?.isVisible = true
                            itemBinding.vipBadge.isVisible = false
                            includeBinding?.vipActionText?.text = activity.getString(R.string.pay_vip_now)
                            itemBinding.vipText.text = activity.getString(R.string.not_vip)
                        }
                        // A non-empty uid shows "ID：" plus displayId(), falling back to the uid
                        // when displayId() is empty. For example, displayId "" and uid "123" give
                        // "ID：123". Otherwise the app name and the default avatar are shown.
                        if (it?.uid?.isNotEmpty() == true) {
                            val nickname = it.displayId()
                            itemBinding.nickname.text = "ID：${nickname.ifEmpty { it.uid }}"
                            itemBinding.avatar.loadImage(it.avatar, R.drawable.avatar)
                        } else {
                            itemBinding.nickname.text = activity.getString(R.string.app_name)
                            itemBinding.avatar.setImageResource(R.drawable.avatar)
                        }
                    }
                }
            }
        }
    }

    /**
     * Cases are checked in order. A VIP goes to subscription management even when logged out, a
     * logged-out non-VIP goes to login, and a logged-in non-VIP gets no action.
     */
    private fun handleLoginClick(view: View) {
        when {
            Data.isUserVip() -> {
                UIHelper.openSubscribeManage(activity)
            }

            !PaySdk.isLoggedIn() -> {
                UIHelper.openLogin(activity)
            }

            else -> {}
        }
    }

    /**
     * A VIP opens subscription management; anyone else opens VipPage with the source tag
     * "setting".
     */
    private fun handleAccountClick(view: View) {
        when {
            Data.isUserVip() -> {
                UIHelper.openSubscribeManage(activity)
            }

            else -> {
                VipPage.start(activity, "setting")
            }
        }
    }

    /**
     * Unregistering happens only when the positive button of the confirmation dialog is pressed.
     */
    private fun showUnregisterDialog(view: View) {
        MessageDialog(activity)
            .setMessage(activity.getString(R.string.unregister_tip))
            .setPositiveButton(activity.getString(R.string.ok)) {
                unregister(it)
            }.show()
    }

    private fun unregister(view: View) {
        // The dialog is dismissed first. The work then runs in the activity's scope, so it
        // continues after this dialog is gone.
        dismiss()
        activity.lifecycleScope.launch {
            (activity as? BaseActivity)?.showLoading(getStringById(R.string.unregister_ing))
            // Suspends until the SDK answers. The loading indicator is hidden afterwards whether
            // the result is true or false.
            val result = PaySdk.unregister()
            (activity as? BaseActivity)?.hideLoading()
            if (result) {
                R.string.unregister_success.shortToast()
            }

            // From here on, everything runs whether or not unregister returned true. Only the
            // success toast depends on result.
            EventLogger.logout()

            // 清除 DB
            PaySdk.clear()
            AppDatabase.getInstance().clearAllTables()

            // Runs last, after the SDK data and all database tables have been cleared.
            ActivityStackCallbacks.reset()
        }
    }

    private fun openOfflineManage(view: View) {
        // The event is reported before the page is started.
        FunReportSdk.getInstance().reportEvent("offline")
        activity.startActivity(Intent(activity, OfflineManagePage::class.java))
    }

    private fun openFeedback(view: View) {
        // 上报-意见反馈点击
        FunReportSdk.getInstance().reportEvent("setting_feedback")
        FeedbackDialog(activity).show()
    }

    private fun openUserGuide(view: View) {
        UIHelper.showGuide(activity)
    }

    private fun openAbout(view: View) {
        activity.startActivity(Intent(activity, AboutPage::class.java))
    }

    private fun showLogoutDialog(view: View) {
        // A logged-out user gets a toast and no confirmation dialog.
        if (!PaySdk.isLoggedIn()) {
            R.string.not_login_tip.shortToast()
            return
        }
        // Reads the flow's current value once, so the message reflects the user at the moment of
        // the click.
        val nickname = Data.getUserInfoFlow().value.nickname
        val spannableStringBuilder = SpannableStringBuilder()
        // The "current nickname" line and its newline are added only for a non-null, non-empty
        // nickname; otherwise the message is just the logout tip.
        nickname?.also {
            if (it.isNotEmpty()) {
                spannableStringBuilder.append(activity.getString(R.string.current_nickname, it))
                    .append("\n")
            }
        }
        spannableStringBuilder.append(activity.getString(R.string.logout_tip))
        MessageDialog(activity)
            .setMessage(spannableStringBuilder.toString())
            .setPositiveButton(activity.getString(R.string.ok)) {
                logout(it)
            }.show()
    }

    /**
     * Unlike unregister, this only calls PaySdk.logout and shows a toast on success. It does not
     * clear the database or reset the activity stack.
     */
    private fun logout(view: View) {
        dismiss()
        activity.lifecycleScope.launch {
            (activity as? BaseActivity)?.showLoading(getStringById(R.string.logout_ing))
            val result = PaySdk.logout()
            (activity as? BaseActivity)?.hideLoading()
            if (result) {
                R.string.logout_success.shortToast()
            }
        }
    }
}
