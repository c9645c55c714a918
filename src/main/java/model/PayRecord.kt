package model

import com.google.gson.annotations.SerializedName

/** One purchase record of the signed-in user. */
data class PayRecord(
    @SerializedName("sub_title") val subTitle: String = "",
    @SerializedName("start_time") val startTime: String = "",
    @SerializedName("end_time") val endTime: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("pay_channel") val payChannel: String = "",
    @SerializedName("pay_time") val payTime: String = "",
    @SerializedName("order") val order: String = "",
    @SerializedName("pay_order_id") val payOrderId: String? = null,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("refund_status") val refundStatus: Int = -1,
    @SerializedName("refundable") val refundable: Int = 0,
    @SerializedName("duration_days") val durationDays: Int = 0,
    @SerializedName("detail") val detail: String? = null,
)
