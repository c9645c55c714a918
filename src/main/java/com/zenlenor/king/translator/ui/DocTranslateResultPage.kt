/*
 * Shows a document translation result passed in as a serialized DocTranslation extra, and lets the
 * user switch one viewer fragment between the translated and the original file. onCreate rejects
 * records without a source path, picks a web or PDF viewer by format, wires the buttons and opens
 * on the translated side. A null id marks a result not yet in the database: the save,
 * unsupported-format and DOC_RECORD_CLICK paths insert it and post RECORD_SAVED, while back asks
 * before leaving without it. Download hands dstUrl and a computed file name to FileUtils once
 * write permission is granted.
 */
package com.zenlenor.king.translator.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.EventKeys
import com.tools.app.R
import com.tools.app.ReportEvent
import com.tools.app.base.BaseActivity
import com.tools.app.common.FileUtils
import com.tools.app.common.LanguageRepository
import com.tools.app.common.ToastUtils
import com.tools.app.common.ensureWriteStoragePermission
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.ui.LoadFileFragment
import com.tools.app.ui.PdfViewFragment
import com.tools.app.ui.WebFragment
import com.tools.app.utils.Logger
import app.binding.ActivityDocTranslateResultBinding
import com.tools.app.v7ui.dialog.MessageDialog

class DocTranslateResultPage : BaseActivity() {

    private val binding by lazy { ActivityDocTranslateResultBinding.inflate(layoutInflater) }
    /**
     * Read lazily from the intent built by start; a missing extra yields a default-constructed
     * DocTranslation instead of null.
     */
    private val translation by lazy { (intent.getSerializableExtra("param_item") ?: DocTranslation()) as DocTranslation }
    /**
     * Set only by showFragment; for unsupported formats it stays null, so showTranslated and
     * showOriginal then only toggle tab selection.
     */
    private var currentFragment: LoadFileFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Logger.log("showResult=>${translation}")
        // A record without a source path can't be shown; if it already has an id it is removed
        // from the database, e.g. id 7 gives deleteByIds([7]), while a null id maps to -1 and
        // skips the delete.
        if (translation.srcPath.isEmpty()) {
            val id = translation.id ?: -1L
            if (id != -1L) {
                AppDatabase.getInstance().docTranslationDao().deleteByIds(listOf(id))
            }
            ToastUtils.showToast(R.string.failed_to_view_pic_record)
            finish()
            return
        }

        when {
            // Web formats are tested first, so a format listed in supportedFormats wins over the
            // pdf check.
            isWebFormat(translation.format) -> showFragment(WebFragment())
            isPdf(translation.format) -> showFragment(PdfViewFragment())
            else -> handleUnsupported()
        }
        binding.history.setOnClickListener { onMyDocClick() }
        if (translation.srcPath.isEmpty()) {
            binding.originalTitle.isEnabled = false
        }
        binding.translateTitle.setOnClickListener { onTranslatedTabClick() }
        binding.originalTitle.setOnClickListener { onOriginalTabClick() }
        binding.back.setOnClickListener { onBackClick() }
        binding.save.setOnClickListener { onSaveClick() }
        binding.download.setOnClickListener { onDownloadClick() }

        // Saves a not yet stored result and closes the page when the event arrives
        FlowBus.observe(this, EventKeys.DOC_RECORD_CLICK) {
            // Only an unsaved result (null id) reacts; a stored one stays open.
            if (translation.id == null) {
                AppDatabase.getInstance().docTranslationDao().insert(translation)
                FlowBus.post(ReportEvent.RECORD_SAVED)
                finish()
            }
        }
        // Works because showFragment committed synchronously, so the fragment exists when loadFile
        // is called.
        showTranslated()
        FunReportSdk.getInstance().reportEvent("zjsm_wd_p")
    }


    private fun onMyDocClick() {
        FunReportSdk.getInstance().reportEvent("doc_result_mydoc")
        DocRecordPage.start(this)
    }

    private fun showFragment(fragment: LoadFileFragment) {
        // Committed at once instead of queued so the first loadFile can follow in the same
        // onCreate; allowing state loss avoids an exception if state was already saved.
        supportFragmentManager.beginTransaction().setReorderingAllowed(true)
            .add(R.id.result_content, fragment, "fragment")
            .show(fragment)
            .commitNowAllowingStateLoss()
        currentFragment = fragment
    }

    private fun onTranslatedTabClick() {
        showTranslated()
    }

    private fun onOriginalTabClick() {
        showOriginal()
    }

    private fun showTranslated() {
        binding.translateTitle.isSelected = true
        binding.originalTitle.isSelected = false
        // The translated side reads dstUrl and the original side reads srcPath, both with the
        // record's format so the same fragment type fits.
        currentFragment?.loadFile(translation.dstUrl, translation.format)
    }

    private fun showOriginal() {
        binding.translateTitle.isSelected = false
        binding.originalTitle.isSelected = true
        currentFragment?.loadFile(translation.srcPath, translation.format)
    }

    private fun isPdf(type: String): Boolean {
        return type == "pdf"
    }

    private fun isWebFormat(type: String): Boolean {
        return LanguageRepository.Formats.supportedFormats().contains(type)
    }

    /**
     * System back goes through the same confirmation as the on-screen back button.
     */
    override fun onBackPressed() {
        confirmExit()
    }


    private fun onBackClick() {
        confirmExit()
    }

    private fun confirmExit() {
        // For an unsaved result, confirming returns to MainPage without inserting it; a stored
        // result closes directly.
        if (translation.id == null) {
            MessageDialog(this).apply {
                setMessage(getString(R.string.recognition_result_exit_tips))
                setPositiveButton(getString(R.string.ok)) {
                    MainPage.start(this@DocTranslateResultPage)
                    finish()
                }
                setNegativeButton(getString(R.string.cancel))
            }.show()
        } else {
            finish()
        }
    }

    private fun onSaveClick() {
        FunReportSdk.getInstance().reportEvent("doc_result_save")
        // A stored record needs no insert, so save just closes; otherwise it is inserted and the
        // record list opened.
        if (translation.id != null) {
            finish()
        } else {
            saveAndExit()
        }
    }

    /**
     * Reached from onCreate when neither viewer fits; the result is still stored so it appears in
     * the record list opened next.
     */
    private fun handleUnsupported() {
        ToastUtils.showToast(R.string.doc_x5_unsupported_toast)
        if (translation.id == null) {
            AppDatabase.getInstance().docTranslationDao().insert(translation)
            FlowBus.post(ReportEvent.RECORD_SAVED)
        }
        DocRecordPage.start(this)
        finish()
    }


    private fun saveAndExit() {
        AppDatabase.getInstance().docTranslationDao().insert(translation)
        FlowBus.post(ReportEvent.RECORD_SAVED)
        DocRecordPage.start(this)
        finish()
    }

    private fun onDownloadClick() {
        FunReportSdk.getInstance().reportEvent("doc_result_download")
        // Computed before the permission request so the success toast names the same file that was
        // downloaded.
        val docName = translation.downloadFilePath()
        ensureWriteStoragePermission(this) {
            FileUtils.downloadFile(this, translation.dstUrl, docName, object : FileUtils.Companion.DownloadListener {
                // Progress is ignored; only completion or failure is reported to the user.
                override fun onProgress(progress: Double) {
                }

                override fun onSuccess(path: String) {
                    ToastUtils.showToastText(getString(R.string.doc_download_success, docName, FileUtils.downloadDirName()))
                }

                override fun onFailure() {
                    ToastUtils.showToast(R.string.doc_download_fail)
                }
            })
        }
    }

    companion object {
        /**
         * The item travels as a Serializable extra under param_item, the key read back by the
         * translation property.
         */
        fun start(context: Context, item: DocTranslation) {
            val intent = Intent(context, DocTranslateResultPage::class.java)
            Logger.log("show=>${item}")
            intent.putExtra("param_item", item)
            context.startActivity(intent)
        }
    }
}
