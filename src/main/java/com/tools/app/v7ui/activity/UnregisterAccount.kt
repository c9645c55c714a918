/*
 * Unregisters the account through PaySdk while a loading dialog shows, then clears local state.
 * That covers the language list and prefs, PaySdk data, every database table and the tracked
 * activity stack.
 */
package com.tools.app.v7ui.activity

import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.ActivityStackCallbacks
import com.tools.app.common.LanguagePrefs
import com.tools.app.common.LanguageRepository
import com.tools.app.common.ToastUtils
import com.tools.app.common.getStringById
import com.tools.app.db.AppDatabase
import com.tools.pay.PaySdk

suspend fun MainFragment7.unregisterAccount() {
    (hostActivity as? BaseActivity)?.showLoading(getStringById(R.string.unregister_ing))
    // The cast means a host that is not a BaseActivity gets no loading dialog, but the call still
    // runs.
    val success = PaySdk.unregister()
    (hostActivity as? BaseActivity)?.hideLoading()
    // Only success gets a toast; a failure is silent but still clears everything below.
    if (success) {
        ToastUtils.showToast(R.string.unregister_success)
    }
    // Local data is cleared whether or not the server call succeeded
    LanguageRepository.languageList().clear()
    LanguagePrefs.reset()
    PaySdk.clear()
    AppDatabase.getInstance().clearAllTables()
    ActivityStackCallbacks.tracker.clearStack()
}
