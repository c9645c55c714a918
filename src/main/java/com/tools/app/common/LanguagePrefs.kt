/*
 * Keeps simple choices in one private SharedPreferences file that is fetched again on each use,
 * and applies every change asynchronously through edit. Language pairs are stored per screen type
 * under from_<type> and to_<type>, defaulting to zh and en. The VIP state lives under the
 * offline_mode key. reset clears every entry, the first-launch flag included, so isFirstLaunch
 * reads true again afterwards.
 */
package com.tools.app.common

import android.content.Context
import android.content.SharedPreferences
import com.tools.app.AppContext

/** Saved choices: the language pair per screen type, the offline-mode flag, the user info JSON. */
object LanguagePrefs {

    private val prefs get() = AppContext.getContext().getSharedPreferences("language_prefs", Context.MODE_PRIVATE)

    private fun edit(block: SharedPreferences.Editor.() -> Unit) = prefs.edit().apply(block).apply()

    fun setVipPref(enable: Boolean) = edit { putBoolean("offline_mode", enable) }

    fun isVipPref(): Boolean = prefs.getBoolean("offline_mode", false)

    fun isVip(): Boolean = isVipPref()

    fun saveUserInfo(json: String) = edit { putString("user_info", json) }

    fun loadUserInfo(): String? = prefs.getString("user_info", null)

    /**
     * Orders are handed to EventLogger and not stored in this file.
     */
    fun setPendingOrder(productId: Any) = EventLogger.setPayState(productId)

    fun isFirstLaunch(): Boolean = prefs.getBoolean("first_launch", true)

    fun setFirstLaunch(first: Boolean) = edit { putBoolean("first_launch", first) }

    fun saveFromLang(type: Int, lang: String) = edit { putString("from_$type", lang) }

    fun saveToLang(type: Int, lang: String) = edit { putString("to_$type", lang) }

    fun loadFromLang(type: Int): String = prefs.getString("from_$type", null) ?: "zh"

    fun loadToLang(type: Int): String = prefs.getString("to_$type", null) ?: "en"

    fun reset() = edit { this.clear() }
}
