/*
 * Passed to the text translator as its listener. onResult and onError both change the same
 * textBean before serializing it and saving it under parentId as type 0.
 */
package com.tools.app.v7ui.activity

import bean.TextBean
import com.tools.app.R
import com.tools.app.common.ToastUtils
import com.tools.app.common.gson
import com.tools.app.request.TextTranslateListener
import com.tools.app.request.TextTranslateResult

/**
 * Saves the answer to a text message as its result row (man 1) under parentId: status 1 with the
 * translation, or 2 when the request failed. Text the content check refuses gets a toast only.
 */
class TextTranslateCallback(
    private val textBean: TextBean,
    private val fragment: MainFragment7,
    private val fromLang: String,
    private val toLang: String,
    private val parentId: Long
) : TextTranslateListener {
    override fun onStart() {
        ToastUtils.showToast(R.string.input_forbidden)
    }

    override fun onResult(from: String, to: String, result: List<TextTranslateResult>) {
        // Several result segments become one text, one segment per line; for example, segments "a"
        // and "b" give "a\nb".
        textBean.text = result.joinToString("\n") { it.target }
        textBean.status = 1
        fragment.saveTranslate(gson().toJson(textBean), fromLang, toLang, parentId, 1, type = 0)
    }

    override fun onError() {
        textBean.status = 2
        // Saved on failure too, so a failed request still leaves a row, with status 2 and the
        // bean's text as it was.
        fragment.saveTranslate(gson().toJson(textBean), fromLang, toLang, parentId, 1, type = 0)
    }
}
