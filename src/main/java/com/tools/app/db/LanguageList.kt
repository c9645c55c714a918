/*
 * Gson model of the language list, holding mainstream and all entries.
 */
package com.tools.app.db

import com.google.gson.annotations.SerializedName

class LanguageList {
    @SerializedName("mainstream")
    private val mainstream: List<Language>? = null

    @SerializedName("all")
    val all: List<Language>? = null
}
