/*
 * Signs out through PaySdk.logout while a loading overlay is shown, but only when the host is a
 * BaseActivity; a failed sign-out ends without a message.
 */
package com.tools.app.v7ui.activity

import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.ToastUtils
import com.tools.app.common.getStringById
import com.tools.pay.PaySdk

/**
 * Signs the user out; the loading shows while the server is asked and only success is told.
 */
suspend fun clearSession(fragment: MainFragment7) {
    val activity = fragment.hostActivity as? BaseActivity
    activity?.showLoading(getStringById(R.string.logout_ing))
    val success = PaySdk.logout()
    // Hidden before the result is checked, so the loading clears on both outcomes.
    activity?.hideLoading()
    if (success) {
        ToastUtils.showToast(R.string.logout_success)
    }
}
