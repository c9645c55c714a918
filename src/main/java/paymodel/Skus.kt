package paymodel

import com.google.gson.annotations.SerializedName

/** The SKU catalogue as the pay service sends it. */
class Skus(
    @SerializedName("list")
    val list: List<SkuInfo>? = null,
) {

    /**
     * One plan. kind: 0 WeChat, 1 Alipay, 5 VIP, 7 lifetime; channel: the pay channel; payPlatform:
     * 5 Huawei, 7 platform pay; period: 0 year, 1 quarter, 2 month, 4 lifetime, 5 week; skuType 2
     * is an auto-renewing subscription. Prices are in fen.
     */
    data class SkuInfo(
        @SerializedName("product_id") val productId: String = "",
        @SerializedName("title") val title: String = "",
        @SerializedName("kind") val kind: Int = 0,
        @SerializedName("channel") val channel: Int = 0,
        @SerializedName("pay_platform") val payPlatform: Int = 0,
        @SerializedName("sku_type") val skuType: Int = 0,
        @SerializedName("period") val period: Int = 0,
        @SerializedName("price") val price: Int = 0,
        @SerializedName("original_price") val originalPrice: Int = 0,
        @SerializedName("is_default") val isDefault: Boolean = false,
        @SerializedName("is_recommended") val isRecommended: Boolean = false,
        @SerializedName("is_trial") val isTrial: Boolean = false,
        @SerializedName("trial_days") val trialDays: Int = 0,
        @SerializedName("extra") val extra: String? = null,
    ) {
        fun getDisplayName(): String = title
    }
}

typealias VipPlan = Skus.SkuInfo
