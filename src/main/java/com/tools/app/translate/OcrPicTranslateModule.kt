package com.tools.app.translate

import android.app.Activity
import android.graphics.BitmapFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.LayoutPicTranslateImageResultBinding
import app.binding.LayoutPicTranslateTextResultBinding
import com.tools.app.common.FileUtils
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationResultListener
import com.tools.app.request.getTranslator
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Translates a set of pictures one after another, reporting progress per picture; the result is
 * the recognised text (the prompt), its translation (the content) and the pictures with the
 * translation pasted on them.
 */
class OcrPicTranslateModule(type: String, activity: Activity) : OcrModule(type, activity) {

    var srcLang = "auto"
    var destLang = "zh"
    private val results = arrayListOf<TranslationResult>()
    private var savedContent = ""

    override val images: List<String> get() = imagePaths
    override val sourceLang: String get() = srcLang
    override val content: String
        get() = if (results.isEmpty()) savedContent else results.joinToString("\n") { it.sumDst }

    override fun getPrompt() = results.joinToString("\n") { it.sumSrc }

    /** A loaded record brings its saved translation. */
    override fun prepare() {
        savedContent = translation?.content.orEmpty()
    }

    override fun onRecognized() = showImages(ArrayList(images))

    fun retry() = showImages(ArrayList(images))

    override fun showImages(image: ArrayList<String>) {
        imagePaths = image
        results.clear()
        (context as LifecycleOwner).lifecycleScope.launch {
            image.forEachIndexed { index, path ->
                val result = suspendCancellableCoroutine { cont ->
                    getTranslator().translateImage(path, srcLang, destLang, object : TranslationResultListener {
                        override fun onError() = cont.resume(null)
                        override fun onResult(result: TranslationResult) = cont.resume(result)
                    })
                }
                if (result == null) {
                    listener?.onResult(false)
                    return@launch
                }
                results.add(result)
                listener?.onProgress(index + 1, image.size, (index + 1) * 100f / image.size)
            }
            listener?.onResult(true)
        }
    }

    fun bindImageResult(binding: LayoutPicTranslateImageResultBinding) {
        val path = results.firstOrNull()?.pasteImgPath ?: imagePaths.firstOrNull() ?: return
        binding.image.setImageBitmap(BitmapFactory.decodeFile(path))
    }

    fun bindTextResult(binding: LayoutPicTranslateTextResultBinding) {
        binding.source.text = getPrompt()
        binding.target.text = content
    }

    interface PathCallback {
        fun onPathReady(path: String)
    }

    /** Writes the translation into a text file among the outputs. */
    suspend fun exportText(callback: PathCallback) {
        val file = File(FileUtils.getOutputPath(context, "${translation?.title ?: "ocr"}.txt"))
        withContext(Dispatchers.IO) { file.writeText(content) }
        callback.onPathReady(file.path)
    }

    /** Writes the translation into a text file in the cache, to be shared. */
    suspend fun shareText(callback: PathCallback) {
        val file = File(context.cacheDir, "${translation?.title ?: "ocr"}.txt")
        withContext(Dispatchers.IO) { file.writeText(content) }
        callback.onPathReady(file.path)
    }
}
