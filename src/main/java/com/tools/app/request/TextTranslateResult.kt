/*
 * Pairs source text with target text; only target can be read from outside the class.
 */
package com.tools.app.request

data class TextTranslateResult(
    private val source: String = "",
    val target: String = ""
)
