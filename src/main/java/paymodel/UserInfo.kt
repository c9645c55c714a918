package paymodel

/** What the app keeps of the signed-in user. */
data class UserInfo(
    val isVip: Boolean = false,
    val nickname: String? = null,
    val avatar: String? = null,
    val uid: String = "",
    val accountId: String = "",
) {
    /** The id shown to the user: the account's, empty when the service gave none. */
    fun displayId() = accountId
}
