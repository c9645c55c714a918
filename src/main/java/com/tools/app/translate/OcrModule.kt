/*
 * Drives a picture-translation page: it wires the capture, recognize, save and save-only buttons
 * and stores the result as a PicTranslation record. Subclasses supply the images, prompt, content
 * and source language. load() takes an existing record, installs callbacks through
 * CallbackForwarder, binds the buttons and reports whether a record is present. save() updates a
 * record that already has an id once the user confirms. Otherwise it moves each image to the save
 * location, totals the file sizes and inserts the record. Both paths post PIC_TRANSLATION_CHANGED
 * and can open the record page.
 */
package com.tools.app.translate

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.OcrModuleBinding
import com.zenlenor.king.translator.ui.PicTranslationRecordPage
import com.tools.app.R
import com.tools.app.ReportEvent
import com.tools.app.common.FileUtils
import com.tools.app.common.captureImage
import com.tools.app.base.BaseActivity
import com.tools.app.db.AppDatabase
import com.tools.app.db.PicTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.Logger
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.io.File

abstract class OcrModule(mTag: String, val context: Context) {

    abstract fun onRecognized()

    /**
     * Set only by load(). While it is null, hasTranslation() is false and save() does nothing in
     * either branch.
     */
    var translation: PicTranslation? = null
        private set
    var listener: OcrListener? = null
        private set
    /** The ocr_module buttons of the page; set before load() or bindListener() to wire them. */
    var bindings: OcrModuleBinding? = null
    /**
     * Taken from the constructor tag and written into each record's type field by
     * buildTranslation() and save().
     */
    private var type: String = mTag
    /**
     * load() fills this from the record, and save() reloads it from the record before moving the
     * files.
     */
    var imagePaths = arrayListOf<String>()
    /**
     * Set only through setFileName(). recognize() resolves it under FileUtils.getOutputPath to
     * find the file it hands to the listener.
     */
    private var fileName = ""
    private var prompt = ""
    private var text = ""
    private var enabled = true
    abstract val images: List<String>
    abstract fun getPrompt(): String
    abstract fun showImages(paths: ArrayList<String>)

    abstract fun prepare()
    abstract val content: String
    abstract val sourceLang: String

    fun setOcrListener(l: OcrListener) {
        listener = l
    }

    /**
     * Calls prepare() first and then sets the four click handlers; without bindings nothing is
     * wired. context is cast to LifecycleOwner, so a context that is not one makes the cast throw.
     */
    fun bindListener() {
        prepare()
        bindings?.apply {
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                captureButton.setOnClickListener {
                    captureImage(context,getPrompt(),sourceLang)
                }
                recognizeButton.setOnClickListener {
                    (context as LifecycleOwner).lifecycleScope.launch {
                        recognize(images)
                    }
                }
                saveButton.setOnClickListener {
                    (context as LifecycleOwner).lifecycleScope.launch {
                        // The loading indicator appears only when the page is a BaseActivity, but
                        // onRecognized() runs in every case.
                        if (context is BaseActivity) {
                            context.showLoading("")
                        }
                        onRecognized()
                    }
                }
                saveOnlyButton.setOnClickListener {
                    save()
                }
            }
        }
    }

    /**
     * Builds the output file from fileName and passes it to the listener's onFile through
     * dispatchFile().
     */
    open fun recognize(list: List<String>) {
        dispatchFile(File(FileUtils.getOutputPath(context, fileName)))

    }

    /**
     * Returns a new record that is not stored. Its paths are JSON-encoded, e.g. a.jpg and b.jpg
     * become ["a.jpg","b.jpg"]. Its title is "doc-" plus the current milliseconds, and its size is
     * 0.
     */
    fun buildTranslation(): PicTranslation? {
        if (imagePaths == null) {
            return null
        }
        val translation = PicTranslation().apply {
            val imagePaths = JSONArray()
            for (index in 0 until this@OcrModule.imagePaths.size) {
                imagePaths.put(this@OcrModule.imagePaths[index])
            }
            imgPath = imagePaths.toString()
            title = "doc-${System.currentTimeMillis()}"
            type = this@OcrModule.type
            content = this@OcrModule.content
            size = 0
        }
        Logger.debug(translation.toString())

        return translation
    }

    fun dispatchFile(f: File) {
        listener?.onFile(f)
    }

    fun hasTranslation(): Boolean {
        return translation != null
    }

    /**
     * A record counts as saved once its id is non-null. save() uses this to choose between update
     * and insert.
     */
    fun isSaved(): Boolean {
        return translation?.id != null
    }

    // 统一保存逻辑
    fun save(jump: Boolean = true) {
        if (isSaved()) {
            // 覆盖保存
            showOverrideDialog {
                translation?.apply {
                    content = this@OcrModule.content
                    editTime = System.currentTimeMillis()
                    AppDatabase.getInstance().picTranslationDao().update(this)
                    FlowBus.post(ReportEvent.PIC_TRANSLATION_CHANGED)
                    if (jump) {
                        PicTranslationRecordPage.start(context)
                    }
                }
            }
        } else {
            translation?.apply {
                // Reloads the paths from the record so that the files listed there are the ones
                // moved.
                this@OcrModule.imagePaths = imageArrayList()

                // 处理图片路径
                var totalSize: Long = 0
                val imagePaths = JSONArray().let { array ->
                    this@OcrModule.imagePaths.forEach { path ->
                        val fileName = File(path).name
                        val newPath = FileUtils.getSavePath(context, fileName)
                        // The size is read from the stored path: the save location, or the old path
                        // of an image that cannot be moved there.
                        val savedPath = if (File(path).renameTo(File(newPath))) newPath else path
                        array.put(savedPath)
                        // Sizes are summed over all images, so two files of 120 and 80 give a size
                        // of 200.
                        totalSize += FileUtils.getFileSize(File(savedPath))
                    }
                    array.toString()
                }
                imgPath = imagePaths
                type = this@OcrModule.type
                content = this@OcrModule.content
                size = totalSize
                AppDatabase.getInstance().picTranslationDao().insert(this)
                FlowBus.post(ReportEvent.PIC_TRANSLATION_CHANGED)
                if (jump) {
                    PicTranslationRecordPage.start(context)
                }
            }

        }
    }

    // 显示覆盖提示框
    private fun showOverrideDialog(action: () -> Unit) {
        // Confirming runs action. The negative button has no handler and only closes the dialog.
        val builder = MessageDialog(context)

        // 设置标题
        builder.setTitle(context.getString(R.string.common_tips))
        builder.setMessage(context.getString(R.string.override_tips))
        builder.setPositiveButton( context.getString(R.string.common_confirm)) { _ ->
            action.invoke()
        }

        // 设置取消按钮
        builder.setNegativeButton( context.getString(R.string.common_cancel))
        builder.show()
    }

    fun setFileName(name: String) {
        fileName = name
    }

    // 监听器接口
    interface OcrListener {
        fun onResult(result: Boolean)
        fun onFile(f: File)
        fun onProgress(current: Int, total: Int, percentage: Float)
    }

    /**
     * Adapts the optional lambdas in Callbacks to OcrListener. Any callback left unset is skipped
     * without error.
     */
    class CallbackForwarder(private val callbacks: Callbacks) : OcrListener {
        override fun onResult(result: Boolean) {
            callbacks.resultCallback?.invoke(result)
        }

        override fun onFile(f: File) {
            callbacks.fileCallback?.invoke(f)
        }

        override fun onProgress(current: Int, total: Int, percentage: Float) {
            callbacks.progressCallback?.invoke(current, total, percentage)
        }
    }
    /**
     * Order matters: the record and paths are set before bindListener(), so prepare() and the
     * handlers see them. onResult fires last and is true here, because translation was just
     * assigned.
     */
    fun load(translation: PicTranslation, block: Callbacks.() -> Unit) {
        this.translation = translation
        this.imagePaths = translation.imageArrayList()
        setOcrListener(CallbackForwarder(Callbacks().apply(block)))
        bindListener()
        listener?.onResult(hasTranslation())
    }

    /**
     * Receiver for load()'s block. Each setter stores one lambda, and calling it again replaces
     * the previous one.
     */
    class Callbacks {
        var resultCallback: ((Boolean) -> Unit)? = null
            private set
        var fileCallback: ((File) -> Unit)? = null
            private set
        var progressCallback: ((Int, Int, Float) -> Unit)? = null
            private set

        fun onResult(l: (Boolean) -> Unit) {
            resultCallback = l
        }

        fun onProgress(l: (Int, Int, Float) -> Unit) {
            progressCallback = l
        }

        fun onFile(l: (File) -> Unit) {
            fileCallback = l
        }
    }
}
