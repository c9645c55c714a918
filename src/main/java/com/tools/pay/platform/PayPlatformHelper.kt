/*
 * Keeps a set of channels the app has switched off. Availability is checked against that set and,
 * for channels 0 and 1, against whether their app can be launched. The price getters read the
 * plan's fields.
 */
package com.tools.pay.platform

import com.tools.pay.PaySdk
import paymodel.VipPlan

/** Which pay channels the pages may offer, and the platform-pay (7) prices of a plan in fen. */
object PayPlatformHelper {
    const val WECHAT_PACKAGE = "com.tencent.mm"
    const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"
    /**
     * A channel not in the set counts as enabled, so every channel starts enabled.
     */
    private val disabled = HashSet<Int>()

    fun setPlatformEnabled(platform: Int, enabled: Boolean) {
        if (enabled) disabled.remove(platform) else disabled.add(platform)
    }

    /** A channel is available when it is enabled and, for WeChat and Alipay, its app is installed. */
    fun isAvailable(channel: Int): Boolean {
        if (channel in disabled) return false
        val pkg = when (channel) {
            PaySdk.wxPay -> WECHAT_PACKAGE
            PaySdk.aliPay -> ALIPAY_PACKAGE
            else -> return true
        }
        // Needs PaySdk.init to have run, since it reads PaySdk.context.
        return PaySdk.context.packageManager.getLaunchIntentForPackage(pkg) != null
    }

    fun getPrice(sku: VipPlan): Int = sku.price

    fun getOriginalPrice(sku: VipPlan): Int = sku.originalPrice

    fun getDisplayPrice(sku: VipPlan): Int = sku.price
}
