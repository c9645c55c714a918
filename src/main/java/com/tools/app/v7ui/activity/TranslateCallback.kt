package com.tools.app.v7ui.activity

import bean.ImageBean
import com.tools.app.common.gson
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationResultListener
import kotlin.jvm.internal.Ref

/**
 * Saves the image result through saveTranslateBridge. The refs are read when the callback fires,
 * so values set after construction are used.
 */
class TranslateCallback(
    private val imageBean: ImageBean,
    private val fragment: MainFragment7,
    private val source: String,
    private val target: String,
    private val idRef: Ref.ObjectRef<Long>,
    private val lengthRef: Ref.LongRef
) : TranslationResultListener {
    override fun onError() {
        // 2 marks a failed translation
        imageBean.status = 2
        val json = gson().toJson(imageBean)
        fragment.saveTranslateBridge(json, source, target, idRef.element, 1, lengthRef.element, 1)
    }

    override fun onResult(result: TranslationResult) {
        // 1 marks success. The result is attached before serializing so the saved JSON holds it.
        imageBean.status = 1
        imageBean.result = result
        val json = gson().toJson(imageBean)
        fragment.saveTranslateBridge(json, source, target, idRef.element, 1, lengthRef.element, 1)
    }
}
