/*
 * Persists the outcome of a speech translation. Each callback first updates the shared voiceBean:
 * status 2 on error, or status 1 plus the result on success. It then serializes the bean with gson
 * and writes that JSON into the source column of two translate7Dao rows, one after the other. No
 * thread switch happens here, so the reads and updates run on whatever thread calls the listener.
 */
package com.tools.app.v7ui.activity

import bean.VoiceBean
import com.tools.app.R
import com.tools.app.common.ToastUtils
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult

/**
 * Writes the same VoiceBean into both rows, resultId and sourceId, so they stay in step. A missing
 * row is skipped.
 */
class AudioTranslateCallback(
    private val voiceBean: VoiceBean,
    private val resultId: Long,
    private val sourceId: Long
) : SpeechTranslateListener {
    /**
     * The toast is shown before anything is saved. voiceBean.result is not cleared, so any result
     * set earlier stays in the stored JSON.
     */
    override fun onError() {
        ToastUtils.showToast(R.string.audio_translate_fail)
        voiceBean.status = 2
        val translate1 = AppDatabase.getInstance().translate7Dao().getById(resultId)
        translate1?.let { translation ->
            translation.source = gson().toJson(voiceBean)
            AppDatabase.getInstance().translate7Dao().update(translation)
        }
        // If resultId equals sourceId, the same row is read again and written a second time with
        // the same JSON.
        val translate2 = AppDatabase.getInstance().translate7Dao().getById(sourceId)
        translate2?.let { translation ->
            translation.source = gson().toJson(voiceBean)
            AppDatabase.getInstance().translate7Dao().update(translation)
        }
    }

    override fun onResult(result: SpeechTranslateResult) {
        // The result is set before serializing, so both rows get JSON that contains it.
        voiceBean.result = result
        voiceBean.status = 1
        val translate1 = AppDatabase.getInstance().translate7Dao().getById(resultId)
        translate1?.let { translation ->
            translation.source = gson().toJson(voiceBean)
            AppDatabase.getInstance().translate7Dao().update(translation)
        }
        val translate2 = AppDatabase.getInstance().translate7Dao().getById(sourceId)
        translate2?.let { translation ->
            translation.source = gson().toJson(voiceBean)
            AppDatabase.getInstance().translate7Dao().update(translation)
        }
    }
}
