/*
 * Gson model of one language entry, read from JSON keys named by each @SerializedName, with flags
 * for the features the language supports.
 */
package com.tools.app.db

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * missing from the JSON keep those defaults.
 */
class Language(
    @SerializedName("airplane_support") val airplaneSupport: Boolean = false,
    @SerializedName("code") val code: String = "",
    @SerializedName("en") private val en: String = "",
    @SerializedName("image_support") val imageSupport: Boolean = false,
    @SerializedName("index_en") private val indexEn: String = "",
    @SerializedName("index_zh") val indexZh: String = "",
    @SerializedName("localization") private val localization: String = "",
    @SerializedName("mainstream") val mainstream: Boolean = false,
    @SerializedName("phrasebook_support") private val phrasebookSupport: Boolean = false,
    @SerializedName("voice_support") val voiceSupport: Boolean = false,
    @SerializedName("zh") val zh: String = ""
)
