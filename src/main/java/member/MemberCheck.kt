package member

import com.tools.pay.PaySdk

/** Member switches of the remote config; all off until a config has been fetched. */
object MemberCheck {
    private fun on(key: String) = PaySdk.remoteConfig?.member?.get(key) == true

    fun isVipMember() = on("vip")
    fun isSvipMember() = on("svip")
    fun isAliMember() = on("ali")
    fun isWxMember() = on("wx")
    fun isLifetimeEnabled() = on("lifetime")
    fun isYearlyEnabled() = on("yearly")
}
