/*
 * Runs the cancel-subscription flow for a SubInfoPage. It shows a loading state, asks PaySdk to
 * cancel on page.currentChannel and hides the loading state again. It then shows one MessageDialog
 * chosen by the result. After a success, or after the "H4041" status, closing the dialog reloads
 * the subscription info. On any other failure the page's channel picks a dialog whose button
 * either calls PaySdk.onCancelRequested or opens the Huawei subscription page through reflection.
 * runCancel suspends, so it must run in a coroutine, and it reads the channel that
 * SubInfoRefreshCoroutine.refresh stores on the page.
 */
package com.tools.pay

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.tools.pay.platform.Huawei
import com.tools.pay.ui.SubInfoPage
import com.tools.app.v7ui.dialog.MessageDialog

internal object CancelSubscriptionCoroutine {

    private fun onCancelClick(view: View) {
        PaySdk.onCancelRequested()
    }

    suspend fun runCancel(page: SubInfoPage) {
        PaySdk.showLoading(page)

        // Suspends until the cancel call finishes; the result, or its status, may be null, and
        // both cases fall through to the failure branches below.
        val cancelResult = PaySdk.cancelSubscription(page.currentChannel)

        PaySdk.hideLoading(page)

        val status = cancelResult?.status

        // Success needs all four checks. A null value or false still counts as a failure even when
        // status.isSuccess is true.
        if (cancelResult != null && status != null && status.isSuccess && cancelResult.value == true) {
            MessageDialog(page)
                .setMessage(page.getString(R.string.pay_sdk_cancel_sub_suc))
                .setPositiveButton(page.getString(R.string.ok))
                .apply {
                    // However the dialog closes, the page reloads its subscription info so it
                    // shows the state after cancelling.
                    setOnDismissListener { di ->
                        onSubInfoDismissed(page, di)
                    }
                }
                .show()
        } else if (status?.code == "H4041") {
            // cancellation is already being processed
            MessageDialog(page)
                .setMessage(page.getString(R.string.pay_sdk_cancel_sub_doing))
                .setPositiveButton(page.getString(R.string.ok))
                .apply {
                    setOnDismissListener { di ->
                        onSubInfoDismissedAgain(page, di)
                    }
                }
                .show()
        } else {
            // Only the final else branch gets here; the channel picks the message and what the
            // button does.
            val dialog = when (page.currentChannel) {
                // Alipay
                PaySdk.aliPay -> {
                    MessageDialog(page)
                        .setMessage(page.getString(R.string.pay_sdk_cancel_alipay_sub_fail))
                        .setPositiveButton(page.getString(R.string.pay_sdk_open_alipay)) { v ->
                            onCancelClick(v)
                        }
                }
                // Huawei
                5 -> {
                    MessageDialog(page)
                        .setMessage(page.getString(R.string.pay_sdk_cancel_huawei_sub_fail))
                        .setPositiveButton(page.getString(R.string.pay_sdk_open_huawei)) { v ->
                            openHuaweiSubscription(page, v)
                        }
                }
                else -> {
                    MessageDialog(page)
                        .setMessage(page.getString(R.string.pay_sdk_cancel_sub_fail_toast))
                        .setPositiveButton(page.getString(R.string.ok))
                }
            }

            dialog.show()
        }
    }

    /**
     * Reads the Huawei object's static INSTANCE field and calls openSubscriptionPage(Activity,
     * String) on it, passing the page and a null string. Any Throwable, including an exception
     * wrapped by Method.invoke, is printed and swallowed, so a click never crashes the dialog.
     */
    private fun openHuaweiSubscription(page: SubInfoPage, v: View?) {
        try {
            val huaweiClazz = Huawei.javaClass
            val instanceField = huaweiClazz.getField("INSTANCE")
            val huawei = instanceField[null]

            val open =
                huaweiClazz.getDeclaredMethod(
                    "openSubscriptionPage",
                    Activity::class.java,
                    String::class.java
                )

            open.invoke(huawei, page, null)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun onSubInfoDismissed(page: SubInfoPage, di: DialogInterface) {
        SubInfoPage.loadSubInfo(page)
    }

    private fun onSubInfoDismissedAgain(page: SubInfoPage, di: DialogInterface) {
        SubInfoPage.loadSubInfo(page)
    }
}
