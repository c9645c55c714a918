/*
 * Routes the app into the pay module. It can copy the system night mode into the pay dialogs'
 * defaults, and it gates actions behind sign-in through OneKeyLoginDialog with a channel chosen by
 * the vendor check. It runs PaySdk.login in the activity's lifecycle scope with a result toast. It
 * also opens the member, app-settings, help, guide and agreement pages, and shows a record in a
 * plain dialog.
 */
package com.tools.app.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tools.app.R
import com.zenlenor.king.translator.WebViewPage
import com.tools.app.ui.dialog.OneKeyLoginDialog
import com.tools.app.v7ui.dialog.VipAgreementDialog
import com.tools.pay.PaySdk
import com.tools.pay.ui.SubInfoPage
import kotlinx.coroutines.launch
import payment.PaySdkDefaults
import vendor.isHonor

/** The app's ways into the pay module's sign-in and member pages. */
object UIHelper {
    /** With followSystem the pay dialogs are dark when the system is in night mode. */
    fun configure(context: Context, followSystem: Boolean) {
        // Without followSystem, the pay module's darkMode keeps whatever value it had.
        if (followSystem) {
            PaySdkDefaults.darkMode = (context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
    }

    /** Runs onLogin at once when signed in, else after a sign-in through the one-key dialog. */
    fun requireLogin(activity: Activity, onLogin: () -> Unit) {
        // When already signed in, onLogin runs at once on the caller's thread. Otherwise it is
        // handed to the dialog.
        if (PaySdk.isLoggedIn()) onLogin() else OneKeyLoginDialog(activity, loginChannel(), onLogin).show()
    }

    fun openLogin(activity: Activity) {
        OneKeyLoginDialog(activity, loginChannel(), null).show()
    }

    /** Honor phones sign in through Honor (7), all others through Huawei (5). */
    private fun loginChannel() = if (isHonor()) 7 else 5

    fun oneKeyLogin(activity: Activity, channel: Int, onSuccess: (() -> Unit)?) {
        (activity as LifecycleOwner).lifecycleScope.launch {
            // On success it shows a toast and then calls onSuccess. On failure it only toasts, so
            // onSuccess is never called.
            if (PaySdk.login(channel)) {
                ToastUtils.showToast(R.string.pay_sdk_login_success)
                onSuccess?.invoke()
            } else {
                ToastUtils.showToast(R.string.pay_sdk_login_fail)
            }
        }
    }

    /** The member's page: account, VIP state and subscriptions of every pay channel. */
    fun openSubscribeManage(activity: Activity) {
        activity.startActivity(
            Intent(activity, SubInfoPage::class.java).putExtra("channels", intArrayOf(0, 1, 5, 7))
        )
    }

    fun openSettings(activity: Activity) {
        // Opens the system details page for this app's own package.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    fun openAgreement(activity: Activity) = openTerms(activity)

    fun openHelp(activity: Activity) {
        WebViewPage.start(activity, activity.getString(R.string.home_help), activity.getString(R.string.home_help_url))
    }

    fun showGuide(activity: Activity) {
        WebViewPage.start(activity, activity.getString(R.string.me_guide), activity.getString(R.string.home_guide_url))
    }

    fun confirmAgreement(activity: Activity, onAgree: () -> Unit) {
        VipAgreementDialog(activity, onAgree).show()
    }

    fun showRecord(activity: Activity, detail: String?) {
        // A null detail shows an empty message, and the OK button just closes the dialog.
        AlertDialog.Builder(activity)
            .setMessage(detail.orEmpty())
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
