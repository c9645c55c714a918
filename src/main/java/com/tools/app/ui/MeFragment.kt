/*
 * Shows the current user's membership state and account actions on a profile screen. The main
 * binding is inflated once, and the header binding is bound over that same root view. Click
 * listeners send the user to subscription, purchase, content and info screens. A coroutine tied to
 * the view lifecycle collects the user-info flow and refreshes badges, VIP text, nickname and
 * avatar on each emission. Logout and account deletion each ask for confirmation in a dialog, then
 * call PaySdk on the host activity's scope while a loading indicator shows.
 */
package com.tools.app.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.ui.AboutPage
import com.zenlenor.king.translator.ui.OfflineManagePage
import com.zenlenor.king.translator.ui.PhraseGroupPage
import com.zenlenor.king.translator.ui.vip.VipPage
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseFragment
import com.tools.app.common.ActivityStackCallbacks
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.UIHelper
import com.tools.app.common.dp
import com.tools.app.common.getStringById
import com.tools.app.common.isNotConfigured
import com.tools.app.common.loadImage
import com.tools.app.common.showToast
import com.tools.app.db.AppDatabase
import com.tools.app.request.isOfflineSupport
import com.tools.app.ui.dialog.FeedbackDialog
import com.tools.pay.PaySdk
import app.binding.FragmentMeBinding
import app.binding.MeHeaderBinding
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MeFragment : BaseFragment() {
    // The binding is created through its static factory method.
    private val binding by lazy {
        FragmentMeBinding.inflate(layoutInflater)
    }
    /**
     * Set in onCreateView and read with safe calls, so header updates are skipped while it is
     * null.
     */
    private var headerBinding: MeHeaderBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Binds the header views inside the same inflated root rather than a separate layout; this
        // must run before onViewCreated, whose listeners and collector read headerBinding.
        headerBinding = MeHeaderBinding.bind(binding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.setPadding(0, 30.dp, 0, 0)
        // VIP users go to subscription management and logged-out non-VIP users go to login; a
        // logged-in non-VIP user's tap does nothing.
        binding.avatar.setOnClickListener {
            if (Data.isUserVip()) {
                UIHelper.openSubscribeManage(hostActivity)
                return@setOnClickListener
            }
            if (!PaySdk.isLoggedIn()) {
                UIHelper.openLogin(hostActivity)
            }
        }
        // Non-VIP users reach the purchase page with "setting" passed as the entry source.
        headerBinding?.vipEntry?.setOnClickListener {
            if (Data.isUserVip()) {
                UIHelper.openSubscribeManage(hostActivity)
            } else {
                VipPage.start(hostActivity, "setting")
            }
        }

        // Visibility comes from a boolean resource, so it follows whichever resource set the build
        // or configuration supplies.
        binding.favorite.isVisible = App.getInstance().resources.getBoolean(R.bool.is_mine_favorite_show)
        binding.favorite.setOnClickListener {
            hostActivity.startActivity(Intent(hostActivity, PhraseGroupPage::class.java))
        }
        binding.offline.isVisible = isOfflineSupport()
        binding.offline.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("offline")
            hostActivity.startActivity(Intent(hostActivity, OfflineManagePage::class.java))
        }
        binding.feedback.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("setting_feedback")
            FeedbackDialog(hostActivity).show()
        }
        binding.setting.setOnClickListener {
            UIHelper.openSettings(hostActivity)
        }
        binding.about.setOnClickListener {
            hostActivity.startActivity(Intent(hostActivity, AboutPage::class.java))
        }
        binding.logout.setOnClickListener {
            onLogoutClick()
        }
        binding.unregister.setOnClickListener {
            onUnregisterClick()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels an unfinished update when a newer user value arrives, and the
            // view lifecycle scope stops collection once the view is destroyed; the logout row
            // visibility is recomputed on every emission, including a null user.
            Data.getUserInfoFlow().collectLatest { user ->
                binding.logout.isVisible = isNotConfigured || PaySdk.isLoggedIn()
                if (user?.isVip == true) {
                    headerBinding?.purchaseBadge?.isVisible = Data.hasPurchase()
                    headerBinding?.vipActionText?.setText(R.string.subscribe_manage)
                    binding.vipBadge.isVisible = true
                    // Lifetime members get the fixed forever text; others get the expiry date from
                    // getExpireDate() formatted into vip_expire.
                    if (Data.getUser()?.isLifetimeVip() == true) {
                        binding.vipText.setText(R.string.vip_forever)
                    } else {
                        binding.vipText.text = getString(R.string.vip_expire, Data.getUser()?.getExpireDate())
                    }
                } else {
                    // For non-VIP or missing users the purchase badge is always shown, whatever
                    // hasPurchase would return.
                    headerBinding?.purchaseBadge?.isVisible = true
                    headerBinding?.vipActionText?.setText(R.string.pay_vip_now)
                    binding.vipBadge.isVisible = false
                    binding.vipText.setText(R.string.not_vip)
                }
                if (user != null) {
                    // The uid is shown when it is non-empty; an empty uid falls back to
                    // displayId(), so uid "" still yields an "ID：" label.
                    binding.nickname.text = "ID：" + user.uid.ifEmpty { user.displayId() }
                    binding.avatar.loadImage(user.avatar, R.drawable.avatar)
                } else {
                    // With no user, the app name and the bundled default avatar stand in for the
                    // profile.
                    binding.nickname.text = getString(R.string.app_name)
                    binding.avatar.setImageResource(R.drawable.avatar)
                }
            }
        }

    }

    private fun onLogoutClick() {
        // Logged-out users only get a toast and never see the confirmation dialog.
        if (!PaySdk.isLoggedIn()) {
            showToast(R.string.not_login_tip)
            return
        }
        MessageDialog(hostActivity)
            .setMessage(
                SpannableStringBuilder().apply {
                    // The nickname line is added only when the nickname is non-null and non-empty,
                    // so a nickname of "" leaves just the logout tip.
                    Data.getUserInfoFlow().value.nickname?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        append(hostActivity.getString(R.string.current_nickname, it))
                        append("\n")
                    }
                    append(hostActivity.getString(R.string.logout_tip))
                }.toString()
            )
            .setPositiveButton(hostActivity.getString(R.string.ok)) {
                // Runs in the host activity's scope, so logout continues even if this fragment's
                // view is gone. The loading indicator is hidden once logout returns, and a false
                // result shows no message.
                hostActivity.lifecycleScope.launch {
                    (hostActivity as? BaseActivity)?.showLoading(getStringById(R.string.logout_ing))
                    val result = PaySdk.logout()
                    (hostActivity as? BaseActivity)?.hideLoading()
                    if (result) {
                        showToast(R.string.logout_success)
                    }
                }
            }
            .show()
    }

    private fun onUnregisterClick() {
        MessageDialog(hostActivity)
            .setMessage(hostActivity.getString(R.string.unregister_tip))
            .setPositiveButton(hostActivity.getString(R.string.ok)) {
                hostActivity.lifecycleScope.launch {
                    (hostActivity as? BaseActivity)?.showLoading(getStringById(R.string.unregister_ing))
                    // The indicator hides after unregister returns, and the success toast shows
                    // only when the result is true.
                    val result = PaySdk.unregister()
                    (hostActivity as? BaseActivity)?.hideLoading()
                    if (result) {
                        showToast(R.string.unregister_success)
                    }
                    // These clears run whether or not unregister returned true: the event log
                    // first, then PaySdk state, all database tables and finally the tracked
                    // activity stack.
                    EventLogger.clear()
                    PaySdk.clear()
                    AppDatabase.getInstance().clearAllTables()
                    ActivityStackCallbacks.clear()
                }
            }
            .show()
    }
}
