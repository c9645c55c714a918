/*
 * Shows a translated document alongside its source. The record arrives as a serialized extra set
 * by start, and onCreate picks a web or PDF viewer fragment from its format. The two tabs then
 * reload that single fragment with either the translated URL or the source path. A record with a
 * null id is not yet stored in the database, so leaving asks for confirmation, an unsupported
 * format stores it before opening the record list, and a docUpdate event stores it and closes the
 * page. Download asks for write permission first and reports the outcome as a toast.
 */
package com.zenlenor.king.translator.ex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.ui.DocRecordPage
import com.zenlenor.king.translator.ui.MainPage
import com.tools.app.FlowKeys
import com.tools.app.R
import com.tools.app.ReportEvent
import com.tools.app.base.BaseActivity
import com.tools.app.common.FileUtils
import com.tools.app.common.LanguageRepository
import com.tools.app.common.ensureWriteStoragePermission
import com.tools.app.common.showToast
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.flowbus.observe
import com.tools.app.flowbus.post
import com.tools.app.ui.LoadFileFragment
import com.tools.app.ui.PdfViewFragment
import com.tools.app.ui.WebFragment
import com.tools.app.utils.log
import app.binding.ActivityDocTranslateResultV7Binding
import com.tools.app.v7ui.dialog.MessageDialog

class DocTranslateResultPage : BaseActivity() {

    /**
     * Falls back to a default DocTranslation when the extra is missing, so item is never null, and
     * it is read once and shared by every handler below.
     */
    private val item by lazy {
        (intent.getSerializableExtra("param_item") ?: DocTranslation()) as DocTranslation
    }

    // The binding comes from its static factory
    private val binding by lazy {
        ActivityDocTranslateResultV7Binding.inflate(layoutInflater)
    }

    private var currentFragment: LoadFileFragment? = null

    companion object Launcher {

        fun start(context: Context, item: DocTranslation) {
            val intent = Intent(context, DocTranslateResultPage::class.java)
            log("show=>$item")
            intent.putExtra("param_item", item)
            context.startActivity(intent)
        }

    }

    /**
     * Commits synchronously so currentFragment is attached before showTranslated calls loadFile on
     * it; allowing state loss avoids an exception if the activity state was already saved.
     */
    private fun showFragment(fragment: LoadFileFragment) {
        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(R.id.result_content, fragment, "fragment")
            .show(fragment)
            .commitNowAllowingStateLoss()
        currentFragment = fragment
    }

    private fun isPdfFormat(type: String?): Boolean {
        return type == "pdf"
    }

    /**
     * This check runs before the pdf test in onCreate, so if the supported list also contains pdf,
     * the web viewer is chosen.
     */
    private fun isWebFormat(type: String?): Boolean {
        return LanguageRepository.Formats.supportedFormats().contains(type)
    }

    private fun showTranslated() {
        binding.translateTitle.isSelected = true
        binding.originalTitle.isSelected = false
        // When the format was unsupported, no fragment was shown and currentFragment stays null,
        // so nothing loads.
        currentFragment?.loadFile(item.dstUrl, item.format)
    }

    private fun showSource() {
        binding.translateTitle.isSelected = false
        binding.originalTitle.isSelected = true
        currentFragment?.loadFile(item.srcPath, item.format)
    }

    private fun onTranslatedTabClick(view: View) {
        showTranslated()
    }

    private fun onSourceTabClick(view: View) {
        showSource()
    }

    private fun onBackClick(view: View) {
        confirmExit()
    }

    private fun onDownloadClick(view: View) {
        FunReportSdk.getInstance().reportEvent("doc_result_download")
        // The name is computed before the permission request so the success toast names the same
        // file that was downloaded.
        val fileName = item.downloadFilePath()
        ensureWriteStoragePermission(this) {
            FileUtils.download(this@DocTranslateResultPage, item.dstUrl, fileName, object : FileUtils.Companion.DownloadListener {
                override fun onProgress(progress: Double) {
                }

                override fun onFailure() {
                    showToast(R.string.doc_download_fail)
                }

                override fun onSuccess(path: String) {
                    val text = getString(R.string.doc_download_success, fileName, FileUtils.downloadDir)
                    showToast(text)
                }
            })
        }
    }

    /**
     * A null id means the record was never stored; leaving then asks first and goes to the main
     * page, while stored records simply close.
     */
    private fun confirmExit() {
        if (item.id == null) {
            val dialog = MessageDialog(this)
            dialog.setMessage(getString(R.string.recognition_result_exit_tips))
            dialog.setPositiveButton(getString(R.string.ok)) {
                goHomeAndFinish(it)
            }
            dialog.setNegativeButton(getString(R.string.cancel))
            dialog.show()
        } else {
            finish()
        }
    }

    private fun goHomeAndFinish(view: View) {
        MainPage.start(this)
        finish()
    }

    private fun showUnsupportedFormat() {
        showToast(R.string.doc_x5_unsupported_toast)
        // An unsaved record is inserted and docChanged posted, so the record list opened next
        // already contains this document.
        item.apply {
            if (id == null) {
                AppDatabase.getInstance().docTranslationDao().insert(this)
                post(ReportEvent.docChanged)
            }
        }
        DocRecordPage.start(this)
        finish()
    }

    override fun onBackPressed() {
        confirmExit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        log("showResult=>${item}")
        if (item.srcPath.isEmpty()) {
            // A stored record without a source file is deleted as unusable; -1 stands for an
            // unsaved record, which has nothing to delete.
            val id = item.id ?: -1L
            if (id != -1L) {
                AppDatabase.getInstance().docTranslationDao().deleteByIds(listOf(id))
            }
            showToast(R.string.failed_to_view_pic_record)
            finish()
            return
        }
        when {
            isWebFormat(item.format) -> {
                showFragment(WebFragment())
            }
            isPdfFormat(item.format) -> {
                showFragment(PdfViewFragment())
            }
            else -> {
                showUnsupportedFormat()
            }
        }
        if (item.srcPath.isEmpty()) {
            //不能查看原文
            binding.originalTitle.isEnabled = false
        }
        binding.translateTitle.setOnClickListener { onTranslatedTabClick(it) }
        binding.originalTitle.setOnClickListener { onSourceTabClick(it) }
        binding.back.setOnClickListener { onBackClick(it) }
        binding.download.setOnClickListener { onDownloadClick(it) }
        // Stores an unsaved record and closes the page on a docUpdate event; for an already stored
        // record the event has no effect.
        observe(this, FlowKeys.docUpdate) {
            if (item.id == null) {
                AppDatabase.getInstance().docTranslationDao().insert(item)
                post(ReportEvent.docChanged)
                finish()
            }
        }
        // The translated tab is selected first, loading dstUrl into the chosen fragment.
        showTranslated()
        FunReportSdk.getInstance().reportEvent("zjsm_wd_p")
    }

}
