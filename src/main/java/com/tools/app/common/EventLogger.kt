package com.tools.app.common

import android.content.Context
import android.content.SharedPreferences
import com.tools.app.AppContext
import com.tools.app.utils.DateUtils

/** The app's stored flags and counters; they live in preferences, so they outlast the process. */
object EventLogger {

    private val prefs get() = AppContext.getContext().getSharedPreferences("event_logger", Context.MODE_PRIVATE)

    private fun edit(block: SharedPreferences.Editor.() -> Unit) = prefs.edit().apply(block).apply()

    val instance get() = this
    val shared get() = this

    /** When this launch of the app began (set by the app on start). */
    var startTime = 0L

    /** Today's free uses: kept with the time of the last one, and 0 again on a later day. */
    var freeUseCount: Int
        get() = if (DateUtils.isToday(prefs.getLong("free_use_time", 0L))) prefs.getInt("free_use_count", 0) else 0
        set(value) = edit { putInt("free_use_count", value); putLong("free_use_time", System.currentTimeMillis()) }

    val isVerified: Boolean
        get() = prefs.getBoolean("verified", false)

    var firstLaunchTime: Long
        get() = prefs.getLong("first_launch_time", 0L)
        set(value) = edit { putLong("first_launch_time", value) }

    fun getCount(type: String): Long = prefs.getLong("count_$type", 0L)

    fun setCount(type: String, count: Long) = edit { putLong("count_$type", count) }

    fun logEvent(type: String, count: Long) = setCount(type, count)

    fun isPrivacyAccepted(): Boolean = prefs.getBoolean("privacy_accepted", false)

    fun setPrivacyAccepted(accepted: Boolean) = edit { putBoolean("privacy_accepted", accepted) }

    /** A user coming back with a saved login is no longer on a first launch. */
    fun onReturningUser() = LanguagePrefs.setFirstLaunch(false)

    /** Records the product being paid for; 0 when no payment waits for its result. */
    fun setPayState(productId: Any) = edit { putString("pending_order", productId.toString()) }

    /** How many paid orders still wait to be confirmed. */
    fun pendingCount(): Int = if (prefs.getString("pending_order", "0") != "0") 1 else 0

    fun setGuideShown(shown: Boolean) = edit { putBoolean("guide_shown", shown) }

    fun isGuideShown() = prefs.getBoolean("guide_shown", false)

    /** AboutV7Page's four taps showed the welcome message. */
    fun setWelcomeShown(shown: Boolean) = edit { putBoolean("welcome_shown", shown) }

    fun setDebugMode(debug: Boolean) = edit { putBoolean("debug_mode", debug) }

    fun isDebugMode(): Boolean = prefs.getBoolean("debug_mode", false)

    fun isScreenCaptureAllowed(): Boolean = isDebugMode()

    fun shouldReportFontScale(): Boolean = prefs.getBoolean("ibu_report_pending", true)

    fun setFontScaleReported(pending: Boolean) = edit { putBoolean("ibu_report_pending", pending) }

    /** Offline mode is on: the source language cannot be detected then. */
    fun isAutoDetect(): Boolean = LanguagePrefs.isVipPref()

    fun isDownloaded(lang: String): Boolean = prefs.getBoolean("offline_$lang", false)

    fun setOfflineEnabled(lang: String, enabled: Boolean) = edit { putBoolean("offline_$lang", enabled) }

    fun saveFromLang(type: Int, lang: String) = LanguagePrefs.saveFromLang(type, lang)

    fun saveToLang(type: Int, lang: String) = LanguagePrefs.saveToLang(type, lang)

    fun loadFromLang(type: Int): String = LanguagePrefs.loadFromLang(type)

    fun loadToLang(type: Int): String = LanguagePrefs.loadToLang(type)

    fun getLang(type: Int): String = loadFromLang(type)

    fun getOtherLang(type: Int): String = loadToLang(type)

    fun setLang(type: Int, lang: String) = saveFromLang(type, lang)

    fun getSourceLanguage(type: Int): String = loadFromLang(type)

    fun getTargetLanguage(type: Int): String = loadToLang(type)

    fun clear() = edit { this.clear() }

    fun logout() = clear()
}
