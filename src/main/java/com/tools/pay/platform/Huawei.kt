/*
 * Routes channel 5 work through the pay service. initSdk records in ready whether the service
 * accepted this package. checkHuaweiSubscription runs initSdk first when needed, then asks whether
 * subscribing is allowed and reports through a Result, with an optional toast. The price helpers
 * read the plan's own fields.
 */
package com.tools.pay.platform

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.tools.pay.PayLifecycleGuard
import com.tools.pay.PaySdk
import com.tools.pay.net.Request
import kotlinx.coroutines.launch
import paymodel.VipPlan

/** Huawei in-app purchases (pay channel 5), answered by the pay service. */
object Huawei {
    /**
     * Set only by initSdk; it stays false after a failed init, so the next check tries again.
     */
    var ready = false
        private set

    suspend fun initSdk(activity: Activity): Boolean {
        // A failed or refused call sets ready to false, even when an earlier init had succeeded.
        ready = Request.call("huawei/init", mapOf("package" to activity.packageName))?.status?.isSuccess == true
        return ready
    }

    /** The last count orders Huawei still holds unconfirmed for this device. */
    suspend fun queryOrders(count: Int): List<String> =
        Request.fetch("huawei/orders?count=$count", Array<String>::class.java)?.toList().orEmpty()

    /** Opens Huawei's subscription list, or the subscription of sku when given. */
    fun openSubscriptionPage(activity: Activity, sku: String?) {
        // With sku "vip_month" the URI ends in ?product=vip_month; with null no query is added.
        val uri = "pay://com.huawei.hwid.external/subscriptions/subscriptionlist" +
                (sku?.let { "?product=$it" } ?: "")
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}

fun PaySdk.initHuawei(activity: Activity) {
    // Fire and forget: the outcome is seen only later, through Huawei.ready.
    PayLifecycleGuard.scope.launch { Huawei.initSdk(activity) }
}

/** Asks Huawei whether this account may subscribe now; a refusal is shown when showError. */
fun PaySdk.checkHuaweiSubscription(activity: Activity, showError: Boolean, callback: (Result<Unit>) -> Unit) {
    PayLifecycleGuard.scope.launch {
        // A failed init does not stop the check; the service is asked anyway.
        if (!Huawei.ready) Huawei.initSdk(activity)
        val status = Request.call("huawei/subscription/check", mapOf("package" to activity.packageName))?.status
        if (status?.isSuccess == true) {
            callback(Result.success(Unit))
        } else {
            // With no answer, the generic pay failure text is used for both the toast and the
            // exception.
            val message = status?.message ?: activity.getString(com.tools.pay.R.string.pay_sdk_pay_fail)
            if (showError) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            callback(Result.failure(IllegalStateException(message)))
        }
    }
}

fun getHuaweiPrice(sku: VipPlan): Int = sku.price

fun getHuaweiOriginalPrice(sku: VipPlan): Int = sku.originalPrice

fun getHuaweiDisplayPrice(sku: VipPlan): Int = sku.price
