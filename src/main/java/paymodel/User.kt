package paymodel

import com.google.gson.annotations.SerializedName

/** The signed-in account as the sign-in service sends it. */
class User(
    @SerializedName("user_id") private val userId: String = "",
    @SerializedName("account_id") private val accountId: String = "",
    @SerializedName("token") val token: String = "",
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("vip") private val vip: Boolean = false,
    @SerializedName("lifetime") private val lifetime: Boolean = false,
    @SerializedName("expire_date") private val expireDate: String = "",
    @SerializedName("has_paid") val hasPaid: Boolean = false,
) {
    fun getUserId() = userId
    fun getAccountId() = accountId
    fun isVip() = vip
    fun isLifetimeVip() = lifetime
    fun getExpireDate() = expireDate

    fun toUserInfo() = UserInfo(isVip = vip, nickname = nickname, avatar = avatar, uid = userId, accountId = accountId)
}
