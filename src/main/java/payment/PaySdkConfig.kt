package payment

import android.app.Activity
import android.widget.ImageView
import model.PayRecord
import paymodel.UserInfo

/** autoLogin signs the device in at init; channel is the store channel sent with the sign-in. */
class PaySdkConfig(
    val autoLogin: Boolean,
    val channel: String?,
    val debug: Boolean = false,
    val uiConfig: PaySdkUiConfig? = null,
)

/** The host app's parts of the pay pages: avatar, agreement links, record details. */
class PaySdkUiConfig(
    val loadAvatar: ((ImageView) -> Unit)? = null,
    val onPrivacyClick: ((String) -> Unit)? = null,
    val onRecordClick: ((Activity, PayRecord) -> Unit)? = null,
)

interface LoginCallback {
    fun onLoginResult(success: Boolean, userInfo: UserInfo?)
}

object PaySdkDefaults {
    /** Dark pages for the pay UI; null follows the app. */
    var darkMode: Boolean? = null
}
