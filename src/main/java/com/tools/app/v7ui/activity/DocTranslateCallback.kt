package com.tools.app.v7ui.activity

import android.net.Uri
import bean.DocBean
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.request.DocResult
import com.tools.app.request.DocTranslateBase

class DocTranslateCallback(
    private val translateId: Long,
    private val srcLang: String,
    private val dstLang: String,
    private val uri: Uri
) : DocTranslateBase() {
    /**
     * Marks the stored DocBean as failed with status 2. If no row has translateId, nothing is
     * written.
     */
    override fun onFailure() {
        val translate = AppDatabase.getInstance().translate7Dao().getById(translateId)
        translate?.let { translation ->
            val docBean = gson().fromJson(translation.source, DocBean::class.java)
            docBean.status = 2
            translation.source = gson().toJson(docBean)
            AppDatabase.getInstance().translate7Dao().update(translation)
        }
    }

    override fun onSuccess(docResult: DocResult) {
        val docTranslation = DocTranslation()
        docTranslation.title = docResult.title
        docTranslation.dstUrl = docResult.dstUrl
        docTranslation.format = docResult.format
        // Values from the result win, and a missing language or path falls back to the request's
        // own values.
        docTranslation.srcLang = docResult.srcLang ?: srcLang
        docTranslation.dstLang = docResult.dstLang ?: dstLang
        docTranslation.srcPath = docResult.srcPath ?: uri.toString()
        docTranslation.size = docResult.size
        // The row is read again so its current source JSON is kept. Only docTranslation and status
        // change, and other DocBean fields pass through the round trip.
        val translate = AppDatabase.getInstance().translate7Dao().getById(translateId)
        translate?.let { translation ->
            val docBean = gson().fromJson(translation.source, DocBean::class.java)
            docBean.docTranslation = docTranslation
            docBean.status = 1
            translation.source = gson().toJson(docBean)
            AppDatabase.getInstance().translate7Dao().update(translation)
        }
    }
}
