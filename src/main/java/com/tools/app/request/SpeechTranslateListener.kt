/*
 * Translation callback that also receives a finished speech translation result.
 */
package com.tools.app.request

interface SpeechTranslateListener : TranslateListener {

    fun onResult(result: SpeechTranslateResult)

}
