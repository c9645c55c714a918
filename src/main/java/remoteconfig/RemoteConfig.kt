package remoteconfig

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import paymodel.UserInfo

/** The app's remote config: free-form JSON for the app, member switches and the user it knows. */
class RemoteConfig(
    @SerializedName("config") private val config: JsonElement? = null,
    @SerializedName("member") val member: Map<String, Boolean>? = null,
    @SerializedName("user") private val user: UserInfo? = null,
) {
    fun isValid(): Boolean = config != null

    fun getUserInfo(): UserInfo? = user

    fun getJson(): String? = config?.toString()
}
