package model

import com.google.gson.annotations.SerializedName

/** The current subscription of one pay channel; amount is in fen, nextPayDate in milliseconds. */
data class SubscriptionInfo(
    @SerializedName("channel") val channel: Int? = null,
    @SerializedName("next_pay_date") val nextPayDate: Long? = null,
    @SerializedName("amount") val amount: Int? = null,
    @SerializedName("status") val status: Int = 0,
)
