/*
 * Shows the result of recognizing and translating a set of images, swapping an image layout and a
 * text layout in one shared container. start packs a PicTranslation and two language codes into
 * the intent; onCreate reads them, builds the OcrPicTranslateModule, then wires the footer, loads
 * the document and listens for title-bar language changes, in that order, since each later step
 * calls into the module. Export and share actions get a file path and hand it to sendFile, which
 * wraps it in a FileProvider URI and starts a send intent. The showingImage flag decides which
 * layout a fresh translation result is rebound into.
 */
package com.zenlenor.king.translator.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.zenlenor.king.translator.ui.view.TranslateTitleBar
import com.tools.app.R
import com.tools.app.ReportEvent
import com.tools.app.SaveEvent
import com.tools.app.base.BaseActivity
import com.tools.app.common.FileUtils
import com.tools.app.common.TextExporter
import com.tools.app.common.copyToClipboardWithToast
import com.tools.app.db.PicTranslation
import com.tools.app.flowbus.observe
import com.tools.app.translate.OcrListener
import com.tools.app.translate.OcrModule
import com.tools.app.translate.OcrPicTranslateModule
import app.binding.ActivityPicTranslateResultBinding
import app.binding.LayoutOcrTextResultFooterBinding
import app.binding.LayoutPicTranslateImageResultBinding
import app.binding.LayoutPicTranslateTextResultBinding
import com.tools.app.v7ui.dialog.MessageDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Deprecated("not use")
class PicTranslateResultPage : BaseActivity() {
    /**
     * The extras written here are read back under the same keys in onCreate.
     */
    companion object Launcher {
        fun start(
            context: Context,
            doc: PicTranslation,
            from: String,
            to: String
        ) {
            val intent = Intent(context, PicTranslateResultPage::class.java)
            intent.putExtra("recognized_doc", doc)
            intent.putExtra("lang_from", from)
            intent.putExtra("lang_to", to)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate before any listener is wired, so the click handlers and callbacks can
     * use it directly.
     */
    private lateinit var module: OcrPicTranslateModule

    // Bindings are created through their static inflate method
    private val activityBinding by lazy {
        ActivityPicTranslateResultBinding.inflate(layoutInflater)
    }
    /**
     * Inflated on first access in initLayout, then placed into footerContainer.
     */
    private val footerBinding by lazy {
        LayoutOcrTextResultFooterBinding.inflate(layoutInflater)
    }
    /**
     * Created once and reused: showImageResult and showTextResult move these roots in and out of
     * resultContent, so toggling does not inflate new views.
     */
    private val imageResultBinding by lazy {
        LayoutPicTranslateImageResultBinding.inflate(layoutInflater)
    }
    private val textResultBinding by lazy {
        LayoutPicTranslateTextResultBinding.inflate(layoutInflater)
    }

    /**
     * Filled from doc in onCreate; startTranslating dereferences it with !!, so it must not run
     * before that point.
     */
    private var imagePaths: ArrayList<String>? = null
    private var doc: PicTranslation? = null
    /**
     * Both defaults are overwritten in onCreate; a missing lang_from becomes "auto", not "zh".
     */
    private var toLang = "zh"
    private var fromLang = "zh"

    /**
     * Starts true because initResult shows the image layout first.
     */
    private var showingImage = true

    val isShowingImage: Boolean
        get() = showingImage

    private fun initLayout() {
        // init Footer
        activityBinding.footerContainer.removeAllViews()
        // Clearing first means a repeated call does not stack a second footer.
        activityBinding.footerContainer.addView(footerBinding.root, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))

        footerBinding.toggleButton.setOnClickListener { this.onToggleClick(it) } // 切换显示图片和文字
        footerBinding.copyButton.setOnClickListener { this.onCopyClick(it) } // 复制文本
        footerBinding.retryButton.setOnClickListener { this.onRetryClick(it) } // 重试
        footerBinding.saveImageButton.setOnClickListener { this.onSaveImageClick(it) } // 保存图片结果
        footerBinding.saveTextButton.setOnClickListener { this.onSaveTextClick(it) } // 导出文字
        footerBinding.shareButton.setOnClickListener { this.onShareTextClick(it) } // 分享

        activityBinding.historyButton.setOnClickListener { this.onHistoryClick(it) }
    }

    // 切换显示图片和文字
    private fun onToggleClick(view: View?) {
        // The flag flips before the branch, so the button then offers the opposite view: showing
        // the image gives a "convert to text" label with the text icon, and the reverse.
        showingImage = !showingImage
        if (showingImage) {
            showImageResult()
            footerBinding.toggleButton.setText(R.string.result_operation_convert_to_text)
            footerBinding.toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_op_show_text,
                0,
                0
            )
        } else {
            showTextResult()
            footerBinding.toggleButton.setText(R.string.result_operation_convert_to_image)
            footerBinding.toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_op_show_image,
                0,
                0
            )
        }
    }

    // 复制文本
    private fun onCopyClick(view: View?) {
        // Copies the module's getPrompt text, using sourceLang as the clipboard label.
        val text = module.getPrompt()
        copyToClipboardWithToast(this, text, label = module.sourceLang)
    }

    // 重试
    private fun onRetryClick(view: View?) {
        module.retry()
    }

    // 保存图片结果
    private fun onSaveImageClick(view: View?) {
        // Writes getPrompt as a single-item list to a new export path, then sends that file.
        lifecycleScope.launch {
            showLoading("")
            val path: String = FileUtils.newExportPath(this@PicTranslateResultPage, "")
            TextExporter().export(listOf(module.getPrompt()), path)
            hideLoading()
            sendFile(File(path))
        }
    }

    // 导出文字
    private fun onSaveTextClick(view: View?) {
        // Loading is shown before launching and hidden only in sendFile, so it stays up until the
        // module calls onPathReady.
        showLoading("")
        lifecycleScope.launch {
            module.exportText(object : OcrPicTranslateModule.PathCallback {
                override fun onPathReady(path: String) {
                    sendFile(File(path))
                }
            })
        }
    }

    // 分享
    private fun onShareTextClick(view: View?) {
        // Same flow as export, but the path comes from shareText.
        showLoading("")
        lifecycleScope.launch {
            module.shareText(object : OcrPicTranslateModule.PathCallback {
                override fun onPathReady(path: String) {
                    sendFile(File(path))
                }
            })
        }
    }

    private fun onHistoryClick(view: View?) {
        PicTranslationRecordPage.start(this)
    }

    private fun initResult() {
        // doc is non-null here because onCreate finishes early otherwise. On result, the module's
        // current languages are copied back into the title bar and the image layout is shown.
        module.load(doc!!) {
            onResult {
                activityBinding.titleBar.setDstLanguage(module.destLang)
                activityBinding.titleBar.setSrcLanguage(module.srcLang)
                showImageResult()
            }
        }
    }

    private fun onExitConfirmed(view: View?) {
        // Runs from the exit dialog's positive button: opens MainPage and closes this page.
        MainPage.start(this)
        finish()
    }

    private fun sendFile(file: File) {
        // Runs on Main so hideLoading and startActivity happen on the UI thread, whichever thread
        // calls sendFile.
        lifecycleScope.launch(Dispatchers.Main) {
            hideLoading()
            // getUriForFile throws IllegalArgumentException if the file is outside the paths
            // configured for this authority.
            val uriForFile = FileProvider.getUriForFile(
                this@PicTranslateResultPage,
                "${packageName}.translator.FILE_PROVIDER",
                file
            )

            // Generic binary MIME type; the grant flags give the receiving app access to the URI.
            val intent = Intent(Intent.ACTION_SEND).apply {
                setDataAndType(uriForFile, "application/octet-stream")
                putExtra(Intent.EXTRA_STREAM, uriForFile)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            }
            startActivity(intent)
        }
    }

    private fun initLanguageListener() {
        activityBinding.titleBar.setLanguageChangedListener(object :
            TranslateTitleBar.LanguageChangedListener {
            override fun onLanguageChanged(src: String, dst: String) {
                // startTranslating reads the languages from the title bar again, so both places
                // must already agree.
                module.srcLang = src
                module.destLang = dst
                this@PicTranslateResultPage.startTranslating()
            }
        })
    }

    private fun showImageResult() {
        // indexOfChild returns -1 when the root is not attached; only then is the container
        // cleared and refilled, while binding runs on every call to refresh the content.
        if (activityBinding.resultContent.indexOfChild(imageResultBinding.root) == -1) {
            activityBinding.resultContent.removeAllViews()
            activityBinding.resultContent.addView(imageResultBinding.root, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        }
        module.bindImageResult(imageResultBinding)
    }

    private fun showTextResult() {
        if (activityBinding.resultContent.indexOfChild(textResultBinding.root) == -1) {
            activityBinding.resultContent.removeAllViews()
            activityBinding.resultContent.addView(textResultBinding.root, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        }
        module.bindTextResult(textResultBinding)
    }

    private fun startTranslating() {
        // Loading is shown before the same-language check, so that branch must hide it. For
        // example, "en" to "en" returns without starting OCR.
        showLoading(getString(R.string.translate_loading))
        module.srcLang = activityBinding.titleBar.srcLang
        module.destLang = activityBinding.titleBar.dstLang

        // 源语言和目标语言相同，直接取消
        if (activityBinding.titleBar.srcLang == activityBinding.titleBar.dstLang) {
            hideLoading()
            return
        }

        val paths = imagePaths!!
        // The listener is installed before showImages so the result callback is in place when
        // recognition reports. A false result only hides loading.
        module.setOcrListener(OcrListener(OcrModule.Callbacks().apply {
            onResult {
                this@PicTranslateResultPage.hideLoading()
                if (!it) return@onResult
                // Rebinds whichever layout onToggleClick has put on screen: the image layout while
                // showingImage is true, the text layout otherwise.
                if (isShowingImage) {
                    module.bindImageResult(imageResultBinding)
                } else {
                    module.bindTextResult(textResultBinding)
                }
            }
        }))
        module.showImages(paths)
    }

    fun confirmExit() {
        // A null id triggers a confirmation dialog before leaving; any other id closes the page
        // directly.
        if (doc!!.id == null) {
            val dialog = MessageDialog(this)
            dialog.setMessage(getString(R.string.recognition_result_exit_tips))
            dialog.setPositiveButton(getString(R.string.ok)) {
                this@PicTranslateResultPage.onExitConfirmed(
                    it
                )
            }
            // No handler is attached to the negative button here.
            dialog.setNegativeButton(getString(R.string.cancel))
            dialog.show()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back presses go through the same exit check.
        this.confirmExit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityBinding.root)

        toLang = intent.getStringExtra("lang_to") ?: "zh"
        fromLang = intent.getStringExtra("lang_from") ?: "auto"
        // The safe cast yields null for a missing or mistyped extra, which leads to the finish
        // below.
        doc = intent.getSerializableExtra("recognized_doc") as? PicTranslation
        // The module and title bar get their languages before the null check, so they are set even
        // when the page closes at once.
        module = OcrPicTranslateModule("TRANSLATE", this)
        module.destLang = toLang
        module.srcLang = fromLang

        activityBinding.titleBar.setSrcLanguage(fromLang)
        activityBinding.titleBar.setDstLanguage(toLang)

        if (doc == null) {
            // Returning stops the setup calls that dereference doc with !!.
            finish()
            return
        }
        module.setFileName(doc!!.title)
        imagePaths = doc!!.imageArrayList()
        // The footer must exist before results arrive, and the module needs its file name and doc
        // before the language listener can retranslate.
        initLayout()
        initResult()
        initLanguageListener()
        // A CLOSE_PAGE event closes this page.
        observe(this, ReportEvent.CLOSE_PAGE) { finish() }
        observe(this, SaveEvent.SAVE) {
            // Saves only when the module reports it has not saved yet, so repeated SAVE events do
            // not save twice.
            if (!module.isSaved()) module.save(false)
        }
    }
}
