/*
 * Persists an image translation outcome through the fragment. Each callback sets imageBean's
 * status, and its result on success. It then serializes the bean with gson and passes the JSON to
 * saveTranslate with the same languages and ids.
 */
package com.tools.app.v7ui.activity

import bean.ImageBean
import com.tools.app.common.gson
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationResultListener

/**
 * Saves the image result into the child row childId under parentId through saveTranslate.
 */
class TranslateCallback(
    private val imageBean: ImageBean,
    private val fragment: MainFragment7,
    private val fromLang: String,
    private val toLang: String,
    private val parentId: Long?,
    private val childId: Long
) : TranslationResultListener {
    override fun onError() {
        // 2 marks a failed translation
        imageBean.status = 2
        val json = gson().toJson(imageBean)
        // The two literal 1 arguments are the same on both paths, so success and failure differ
        // only in the JSON.
        fragment.saveTranslate(json, fromLang, toLang, parentId, 1, childId, 1)
    }

    override fun onResult(result: TranslationResult) {
        // On the error path the result is left as it was, so a result set earlier stays in the
        // saved JSON there.
        imageBean.status = 1
        imageBean.result = result
        val json = gson().toJson(imageBean)
        fragment.saveTranslate(json, fromLang, toLang, parentId, 1, childId, 1)
    }
}
