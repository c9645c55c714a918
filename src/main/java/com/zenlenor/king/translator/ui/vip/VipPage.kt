/*
 * Shows a subscription screen that loads one of several plan fragments according to the current
 * skin style, then runs the purchase flow from a pay click. The flow goes from onPayClick through
 * a login if needed, then confirmAndPay, which shows an agreement dialog unless the fragment
 * already reports VIP. startPurchase then takes the fragment's selected plan and calls
 * PaySdk.purchase, first running a subscription check for channel 5. A completion callback kept in
 * the companion object by start is shared by every instance; it runs on a successful purchase or
 * account restore and is cleared afterwards or on destroy.
 */
package com.zenlenor.king.translator.ui.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.binding.ActivityVipBinding
import com.`fun`.report.sdk.FunReportSdk
import com.google.gson.annotations.SerializedName
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.EventLogger
import com.tools.app.common.ToastUtils
import com.tools.app.common.UIHelper
import com.tools.app.common.getSkinStyle
import com.tools.app.common.getStyleV2
import com.tools.app.common.getStyleV3
import com.tools.app.common.getStyleV4
import com.tools.app.common.getStyleV5
import com.tools.app.common.getStyleV6
import com.tools.app.common.getStyleV8
import com.tools.app.common.isEnabledFlag
import com.tools.app.ui.PayBannerFragment
import com.tools.app.ui.dialog.VipAgreementDialog
import com.tools.app.ui.vip.BaseVipFragment
import com.tools.app.ui.vip.VipFragment
import com.tools.app.ui.vip.VipFragment2
import com.tools.app.ui.vip.VipFragment3
import com.tools.app.ui.vip.VipFragment4
import com.tools.app.ui.vip.VipFragment5
import com.tools.app.ui.vip.VipFragment6
import com.tools.app.ui.vip.VipFragment8
import com.tools.pay.PaySdk
import com.tools.pay.platform.checkHuaweiSubscription
import com.tools.pay.platform.initHuawei
import com.tools.pay.ui.VipAccountDialog
import com.tools.app.v7ui.dialog.MessageDialog
import paymodel.VipPlan
import member.MemberCheck

class VipPage : BaseActivity() {
    // The binding is created through its static inflate method
    private val binding by lazy {
        ActivityVipBinding.inflate(layoutInflater)
    }

    /**
     * Read once from the "from" extra. A missing extra becomes an empty string, which makes
     * reportPaySuccess skip its suffixed event; start() has already lowercased it.
     */
    private val from by lazy {
        intent.getStringExtra("from").orEmpty()
    }

    /**
     * Set only in initView and read by every purchase step. While it is null, confirmAndPay always
     * shows the agreement dialog and startPurchase returns without paying.
     */
    private var currentFragment: BaseVipFragment? = null

    override val isBannerEnabled: Boolean
        get() = false

    override fun showsTitleBar() = true

    data class Comment(
        @SerializedName("name")
        var name: String = "",
        @SerializedName("desc")
        var desc: String = "",
        @SerializedName("tags")
        var tags: Array<String> = emptyArray(),
    )

    /**
     * Each click is reported with its source. A logged-in user goes straight to confirmAndPay;
     * otherwise the login callback first calls onVipStatusChanged(true) on the fragment and then
     * continues the same way.
     */
    fun onPayClick() {
        FunReportSdk.getInstance().reportEventOnlyOnMap("d_y_b", mapOf("from" to from))
        if (PaySdk.isLoggedIn()) {
            confirmAndPay()
        } else {
            UIHelper.requireLogin(this) {
                currentFragment?.onVipStatusChanged(true)
                confirmAndPay()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is added before super.onCreate, so the window is protected from its first frame
        // when screen capture is not allowed.
        if (!EventLogger.isScreenCaptureAllowed()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        initView()
        FunReportSdk.getInstance().reportEventOnlyOnMap("d_y", mapOf("from" to from))

        // 进入vip页，检查要不要上报是不是IBU
        if (EventLogger.shouldReportFontScale()) {
            // The flag is reset whether or not the IBU event is sent.
            EventLogger.setFontScaleReported(false)
            if (FunReportSdk.getInstance().isIbuOfTranslate()) {
                FunReportSdk.getInstance().reportEvent("is_ibu_user")
            }
        }

        // Huawei payment is initialised only when both isEnabledFlag and the member check pass.
        if (isEnabledFlag && MemberCheck.isVipMember()) {
            PaySdk.initHuawei(this)
        }
    }

    private fun initView() {
        binding.back.setOnClickListener(::onBackClicked)
        binding.account.setOnClickListener(::onAccountClicked)

        // The branches are compared in order and the first equal style wins, so if two getters
        // return the same value the earlier fragment is used; any other style falls back to
        // VipFragment.
        val fragment = when (getSkinStyle()) {
            getStyleV2() -> VipFragment2()
            getStyleV4() -> VipFragment4()
            getStyleV3() -> VipFragment3()
            getStyleV5() -> VipFragment5()
            getStyleV6() -> VipFragment6()
            getStyleV8() -> VipFragment8()
            else -> VipFragment()
        }.also {
            currentFragment = it
        }
        // The synchronous commit attaches the fragment before onCreate returns, so the pay methods
        // can reach currentFragment at once. Losing saved state is tolerated.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitNowAllowingStateLoss()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onAccountClicked(view: View) {
        // A true result means the account was found: a welcome toast is shown and the page
        // finishes through the callback. A false result only shows a toast and keeps the page
        // open.
        VipAccountDialog(this) { result ->
            if (result) {
                ToastUtils.showToast(R.string.pay_sdk_welcome_vip)
                finishWithCallback()
            } else {
                ToastUtils.showToast(R.string.pay_sdk_failed_to_find_account)
            }
        }.show()
    }

    /**
     * The pay state goes back to 0 and the shared callback is cleared right after it runs, so one
     * start() call triggers it at most once.
     */
    private fun finishWithCallback() {
        EventLogger.setPayState(0)
        pendingCallback?.invoke()
        pendingCallback = null
        onBackPressed()
    }

    override fun onDestroy() {
        // The static listener and callback would otherwise keep references past this activity's
        // lifetime.
        PayBannerFragment.listener = null
        pendingCallback = null
        super.onDestroy()
    }

    private fun confirmAndPay() {
        // A fragment that already reports VIP skips the agreement dialog.
        if (currentFragment?.isVip() == true) {
            startPurchase()
        } else {
            VipAgreementDialog(this) {
                currentFragment?.onVipStatusChanged(true)
                startPurchase()
            }.show()
        }
    }

    private fun reportPaySuccess(plan: VipPlan) {
        FunReportSdk.getInstance().reportEvent("vip_sub_suc")
        if (from.isNotEmpty()) {
            FunReportSdk.getInstance().reportEvent("vip_sub_suc_$from")
        }
        // Each flag adds its own events. For example, channel 1 with period 2 sends vip_sub_suc,
        // z_f, zfb_z_f, y_z_f and zfb_y_z_f. A channel other than 0 or 1, or a period outside 0,
        // 1, 2, 4 and 5, adds no channel- or period-specific events.
        val wx = plan.channel == 0
        val zfb = plan.channel == 1
        val z = plan.period == 5
        val y = plan.period == 2
        val j = plan.period == 1
        val n = plan.period == 0
        val zs = plan.period == 4
        FunReportSdk.getInstance().reportEvent("z_f")
        if (wx) {
            FunReportSdk.getInstance().reportEvent("wx_z_f")
        }
        if (zfb) {
            FunReportSdk.getInstance().reportEvent("zfb_z_f")
        }
        if (z) {
            FunReportSdk.getInstance().reportEvent("z_z_f")
            if (wx) {
                FunReportSdk.getInstance().reportEvent("wx_z_z_f")
            }
            if (zfb) {
                FunReportSdk.getInstance().reportEvent("zfb_z_z_f")
            }
        }
        if (y) {
            FunReportSdk.getInstance().reportEvent("y_z_f")
            if (wx) {
                FunReportSdk.getInstance().reportEvent("wx_y_z_f")
            }
            if (zfb) {
                FunReportSdk.getInstance().reportEvent("zfb_y_z_f")
            }
        }
        if (j) {
            FunReportSdk.getInstance().reportEvent("j_z_f")
            if (wx) {
                FunReportSdk.getInstance().reportEvent("wx_j_z_f")
            }
            if (zfb) {
                FunReportSdk.getInstance().reportEvent("zfb_j_z_f")
            }
        }
        if (n) {
            FunReportSdk.getInstance().reportEvent("n_z_f")
            if (wx) {
                FunReportSdk.getInstance().reportEvent("wx_n_z_f")
            }
            if (zfb) {
                FunReportSdk.getInstance().reportEvent("zfb_n_z_f")
            }
        }
        if (zs) {
            FunReportSdk.getInstance().reportEvent("zs_z_f")
            if (wx) {
                FunReportSdk.getInstance().reportEvent("wx_zs_z_f")
            }
            if (zfb) {
                FunReportSdk.getInstance().reportEvent("zfb_zs_z_f")
            }
        }
    }

    private fun startPurchase() {
        // With no selected plan, nothing is charged and no message is shown.
        val plan = currentFragment?.getSelectedSku() ?: return
        fun doPay() {
            // The product id marks a pending payment. It is reset to 0 on error directly, or on
            // success by finishWithCallback. On an error the page stays open and the SDK's message
            // is shown in a dialog.
            EventLogger.setPayState(plan.productId)
            PaySdk.purchase(
                this@VipPage,
                plan,
                success = {
                    ToastUtils.showToast(R.string.pay_sdk_pay_success)
                    reportPaySuccess(it)
                    finishWithCallback()
                },
                error = { _, _, message ->
                    EventLogger.setPayState(0)
                    MessageDialog(this@VipPage)
                        .setMessage(message)
                        .setPositiveButton(App.getInstance().getString(R.string.ok))
                        .show()
                },
            )
        }
        // Channel 5 needs a Huawei subscription check before paying
        if (plan.channel == 5) {
            // Payment continues only when the check succeeds; a failed check ends the flow without
            // feedback.
            PaySdk.checkHuaweiSubscription(this, true) { result ->
                if (result.isSuccess) {
                    doPay()
                }
            }
        } else {
            doPay()
        }
    }

    companion object {
        /**
         * Held statically, so the activity instance it triggers does not matter. Each start() call
         * replaces the previous callback, including with null.
         */
        private var pendingCallback: (() -> Unit)? = null

        fun setCallback(callback: (() -> Unit)?) {
            pendingCallback = callback
        }

        /**
         * A context that is not an Activity has no task to join, so the intent needs
         * FLAG_ACTIVITY_NEW_TASK. The callback is stored before the activity launches.
         */
        fun start(context: Context, from: String = "", callback: (() -> Unit)? = null) {
            setCallback(callback)
            Intent(context, VipPage::class.java).also { intent ->
                intent.putExtra("from", from.lowercase())
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }
}
