/*
 * Translation callback that receives a whole parsed TranslationResult.
 */
package com.tools.app.request

interface TranslationResultListener : TranslateListener {

    fun onResult(result: TranslationResult)

}
