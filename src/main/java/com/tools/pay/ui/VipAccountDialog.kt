/*
 * Shows a two-button dialog: cancel just closes it, while restore calls PaySdk.restoreAccount
 * under a progress dialog, then closes and reports whether a VIP was found.
 */
package com.tools.pay.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tools.pay.PaySdk
import com.tools.pay.R
import kotlinx.coroutines.launch
import payment.PaySdkDefaults

/**
 * Finds the VIP of this device's account again: the callback gets true when the restored account
 * is a VIP.
 */
class VipAccountDialog(private val activity: Activity, private val onResult: (Boolean) -> Unit) :
    Dialog(activity) {

    init {
        setContentView(R.layout.pay_sdk_vip_account)
        // The comparison is written as == true because darkMode may be null; null and false keep
        // the layout's own colors.
        if (PaySdkDefaults.darkMode == true) {
            findViewById<View>(R.id.account_root).setBackgroundColor(Color.parseColor("#222222"))
            findViewById<TextView>(R.id.message).setTextColor(Color.WHITE)
        }
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.restore).setOnClickListener { restore() }
    }

    private fun restore() {
        (activity as LifecycleOwner).lifecycleScope.launch {
            // Runs in the activity's lifecycle scope, so it stops if the activity is destroyed;
            // showLoading and hideLoading key their dialog by the same activity.
            PaySdk.showLoading(activity)
            val found = PaySdk.restoreAccount()
            PaySdk.hideLoading(activity)
            // dismiss runs before onResult, so the callback sees the dialog already closed.
            dismiss()
            onResult(found)
        }
    }
}
