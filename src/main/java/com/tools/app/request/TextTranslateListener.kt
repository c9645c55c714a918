/*
 * Text translation callback with a start signal and results that come with from and to values.
 */
package com.tools.app.request

interface TextTranslateListener : TranslateListener {

    fun onStart()

    fun onResult(from: String, to: String, result: List<TextTranslateResult>)

}
