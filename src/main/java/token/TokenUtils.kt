package token

import android.content.Context

/**
 * The tokens the pay SDK keeps in its preferences: the device token it was given, which counts as
 * the login token once the user has signed in.
 */
object TokenUtils {
    private fun prefs(context: Context) = context.getSharedPreferences("pay_sdk", Context.MODE_PRIVATE)

    fun getToken(context: Context): String? = prefs(context).getString("k_pdtk", null)?.takeIf { it.isNotEmpty() }

    fun getLoginToken(context: Context): String? =
        if (prefs(context).getBoolean("k_islgin", false)) getToken(context) else null
}
