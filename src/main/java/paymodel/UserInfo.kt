package paymodel

/** What the app keeps of the signed-in user. */
data class UserInfo(
    val isVip: Boolean = false,
    val nickname: String? = null,
    val avatar: String? = null,
    val uid: String = "",
)
