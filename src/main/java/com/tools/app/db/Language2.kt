/*
 * Describes a language option read by Gson, with chineseName taken from "zh". Identity rests on
 * code alone, so equals and hashCode ignore the name, offline flag and group fields. The companion
 * holds one shared "auto" entry in the default group.
 */
package com.tools.app.db

import com.google.gson.annotations.SerializedName

class Language2(
    @SerializedName("zh")
    val chineseName: String,
    @SerializedName(value = "code")
    val code: String,
    val isOfflineSupport: Boolean = false,
    var group: String?=null,
    var groupIndex: Int? = null
) {
    companion object {
        private val defaultGroup = "常"
        /**
         * getAuto returns this same instance every time, so its mutable group and groupIndex are
         * shared by all callers.
         */
        private val autoLanguage = Language2("自动检测", "auto", false, defaultGroup, null)
        fun getAuto(): Language2 = autoLanguage
        fun getDefaultGroup(): String = defaultGroup
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Language2

        if (code != other.code) return false
        return true
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }

    override fun toString(): String {
        return "Language(zh=$chineseName, code=$code, isOfflineSupport=$isOfflineSupport, group=$group, groupIndex=$groupIndex)"
    }
}
