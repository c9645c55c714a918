/*
 * Keeps one TranslationResult per picture, in picture order, and derives the prompt, the
 * translated text and the saved content from that list. showImages fills the list by awaiting the
 * translator for each path in turn, inside the context's lifecycleScope. prepare refills it from a
 * loaded record's JSON instead. The bind and export methods read whatever the list holds.
 */
package com.tools.app.translate

import android.app.Activity
import android.graphics.BitmapFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.LayoutPicTranslateImageResultBinding
import app.binding.LayoutPicTranslateTextResultBinding
import com.tools.app.common.FileUtils
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.gson
import com.tools.app.request.TranslationResult
import com.tools.app.request.getTranslator
import com.tools.app.v7ui.activity.ContinuationCallback
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Translates a set of pictures one after another, reporting progress per picture as a fraction;
 * the result is the recognised text (the prompt), its translation and the pictures with the
 * translation pasted on them. The content kept in a record is the results as JSON, the form
 * PicTranslatePage reopens.
 */
class OcrPicTranslateModule(type: String, activity: Activity) : OcrModule(type, activity) {

    var srcLang = "auto"
    var destLang = "zh"
    private val results = arrayListOf<TranslationResult>()

    override val images: List<String> get() = imagePaths
    override val sourceLang: String get() = srcLang
    /**
     * Serialised on each read, so the record always matches the current list.
     */
    override val content: String get() = gson.toJson(results)
    private val translatedText: String get() = results.joinToString("\n") { it.sumDst }

    override fun getPrompt() = results.joinToString("\n") { it.sumSrc }

    /** A loaded record brings its saved results. */
    override fun prepare() {
        // Content that is absent or unparsable leaves the list empty rather than failing.
        results.clear()
        translation?.content?.let { json ->
            runCatching { gson.fromJson<List<TranslationResult>>(json, ParameterizedTypeImpl(TranslationResult::class.java)) }
                .getOrNull()?.let { results.addAll(it) }
        }
    }

    override fun onRecognized() = showImages(ArrayList(images))

    fun retry() = onRecognized()

    override fun showImages(paths: ArrayList<String>) {
        imagePaths = paths
        // Clearing first keeps a retry from appending to the previous run's results.
        results.clear()
        (context as LifecycleOwner).lifecycleScope.launch {
            // Pictures are translated one at a time: each step of the loop suspends until the
            // callback resumes it.
            paths.forEachIndexed { index, path ->
                val result = suspendCancellableCoroutine { cont ->
                    getTranslator().translateImage(path, srcLang, destLang, ContinuationCallback(cont))
                }
                // A failed picture stops the batch and reports failure; the results of earlier
                // pictures stay in the list.
                if (result == null) {
                    listener?.onResult(false)
                    return@launch
                }
                results.add(result)
                // With 3 pictures, the second success reports 2, 3 and about 0.67.
                listener?.onProgress(index + 1, paths.size, (index + 1).toFloat() / paths.size)
            }
            listener?.onResult(true)
        }
    }

    fun bindImageResult(binding: LayoutPicTranslateImageResultBinding) {
        // Shows the first picture with its translation pasted on, or the original picture when
        // there is no result yet.
        val path = results.firstOrNull()?.pasteImgPath ?: imagePaths.firstOrNull() ?: return
        binding.image.setImageBitmap(BitmapFactory.decodeFile(path))
    }

    fun bindTextResult(binding: LayoutPicTranslateTextResultBinding) {
        binding.source.text = getPrompt()
        binding.target.text = translatedText
    }

    interface PathCallback {
        fun onPathReady(path: String)
    }

    /**
     * Without a record title the file is named ocr.txt.
     */
    private val textName get() = "${translation?.title ?: "ocr"}.txt"

    /** Writes the translation into a text file among the outputs. */
    suspend fun exportText(callback: PathCallback) = writeText(File(FileUtils.getOutputPath(context, textName)), callback)

    /** Writes the translation into a text file in the cache, to be shared. */
    suspend fun shareText(callback: PathCallback) = writeText(File(context.cacheDir, textName), callback)

    private suspend fun writeText(file: File, callback: PathCallback) {
        // The write happens on the IO dispatcher, and the callback then runs back on the caller's
        // dispatcher.
        withContext(Dispatchers.IO) { file.writeText(translatedText) }
        callback.onPathReady(file.path)
    }
}
