/*
 * Runs as a plain function object. For each result it opens pasteImgPath, skips paths that are not
 * regular files, and streams each file to MediaSaver as image/jpeg.
 */
package com.tools.app.v7ui.activity

import androidx.fragment.app.FragmentActivity
import com.tools.app.R
import com.tools.app.common.ToastUtils
import com.tools.app.request.TranslationResult
import java.io.File
import unnamed.MediaSaver

/** Saves each translated picture of the results into the gallery. */
class ImageSaveTask(
    private val activity: FragmentActivity,
    private val resultList: ArrayList<TranslationResult>
) : () -> Unit {
    override fun invoke() {
        resultList.map { File(it.pasteImgPath) }.filter { it.isFile }.forEach { file ->
            file.inputStream().use { MediaSaver.saveImage(it, activity, "image/jpeg", null) }
        }
        // The toast shows after the loop even when no file was saved.
        ToastUtils.showToast(R.string.save_success)
    }
}
