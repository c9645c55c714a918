/*
 * Runs document translation. A document comes from the picker or the intent's data, is checked
 * against the supported types and resolved to a file path. Once requireVipAccess lets it through,
 * it is sent to the translator with the language bar's languages. A success is built into a
 * DocTranslation and opened in DocTranslateResultPage. The first three database records are shown
 * and refreshed as the table changes.
 */
package com.zenlenor.king.translator.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityDocBinding
import app.binding.ItemDocRecordBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.FileUtils
import com.tools.app.common.LanguageRepository
import com.tools.app.common.formatFileSize
import com.tools.app.common.requireVipAccess
import com.tools.app.common.showToast
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.request.DocResult
import com.tools.app.request.DocTranslateBase
import com.tools.app.request.getTranslator
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.launch

/**
 * Document translation: pick a document (or take the one handed in), translate it into the
 * language bar's target and open the result. The latest records show below.
 */
class DocPage : BaseActivity() {

    companion object Launcher {
        fun start(context: Context, uri: Uri? = null) {
            // A null uri opens the page empty; a given one is translated as soon as onCreate has
            // set the page up.
            context.startActivity(Intent(context, DocPage::class.java).setData(uri))
        }
    }

    private val binding by lazy { ActivityDocBinding.inflate(layoutInflater) }

    /**
     * A cancelled pick gives null and is ignored.
     */
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { openDocument(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.langBar.setType(2)
        // The picker is limited to the MIME types that are keys of supportedDocTypes, with null
        // keys dropped.
        binding.upload.setOnClickListener { pickLauncher.launch(LanguageRepository.supportedDocTypes().keys.filterNotNull().toTypedArray()) }
        binding.history.setOnClickListener { DocRecordPage.start(this) }
        binding.recordAll.setOnClickListener { DocRecordPage.start(this) }
        binding.moreTitle.setOnClickListener {
            // Toggles the extra section and sets the arrow's selected state to match.
            val open = binding.moreContent.visibility != View.VISIBLE
            binding.moreContent.visibility = if (open) View.VISIBLE else View.GONE
            binding.moreArrow.isSelected = open
        }
        lifecycleScope.launch {
            // collect runs as long as the lifecycle scope lives, so every change redraws the list;
            // only the first three records the DAO gives are shown.
            AppDatabase.getInstance().docTranslationDao().getAll().collect { showRecords(it.take(3)) }
        }
        // Comes after the listeners and the collector are set up, so a handed-in document goes the
        // same way as a picked one.
        intent.data?.let { openDocument(it) }
    }

    private fun showRecords(records: List<DocTranslation>) {
        binding.recordGroup.visibility = if (records.isEmpty()) View.GONE else View.VISIBLE
        // The list is rebuilt from scratch on every emission, and the download icon is always
        // hidden here.
        binding.recordList.removeAllViews()
        records.forEach { record ->
            val item = ItemDocRecordBinding.inflate(layoutInflater, binding.recordList, true)
            item.title.text = record.title
            item.icon.setImageResource(LanguageRepository.iconRes(record.format))
            item.size.text = formatFileSize(record.size)
            item.download.visibility = View.GONE
            item.root.setOnClickListener { DocTranslateResultPage.start(this, record) }
        }
    }

    /** Refuses a type that cannot be translated; otherwise copies the document and translates it. */
    private fun openDocument(uri: Uri) {
        // The display name falls back to the uri's last path segment.
        val name = FileUtils.getFileName(this, uri) ?: uri.lastPathSegment.orEmpty()
        // The type comes from the MIME type first and, when that is not a key, from the lowercased
        // extension: report.PDF with an unknown MIME type gives pdf, which passes only if pdf is
        // among the values.
        val format = LanguageRepository.supportedDocTypes()[FileUtils.getMimeType(this, uri)]
            ?: name.substringAfterLast('.', "").lowercase()
        if (format !in LanguageRepository.supportedDocTypes().values) {
            MessageDialog(this).setTitle(getString(R.string.doc_trans_unsupported_title))
                .setMessage(getString(R.string.doc_trans_unsupported_content))
                .setPositiveButton(getString(R.string.ok))
                .show()
            return
        }
        // Uses a direct path when there is one, otherwise a copy in the cache under name; when
        // both fail, a toast is shown and nothing is translated.
        val path = FileUtils.getPathFromUri(this, uri) ?: FileUtils.copyToCache(this, uri, name)
            ?: return showToast(R.string.doc_translate_fail)
        // Reported before the VIP check, so it also counts attempts that are then refused.
        FunReportSdk.getInstance().reportEvent("doc_start")
        requireVipAccess(this, "doc") {
            // The languages are read when access is granted, not when the document was picked.
            val from = binding.langBar.fromLang
            val to = binding.langBar.toLang
            showLoading()
            getTranslator().translateDocument(uri, path, from, to, object : DocTranslateBase() {
                override fun onFailure() {
                    hideLoading()
                    showToast(R.string.doc_translate_fail)
                }

                override fun onSuccess(docResult: DocResult) {
                    hideLoading()
                    val doc = DocTranslation()
                    doc.title = docResult.title
                    doc.dstUrl = docResult.dstUrl
                    doc.format = docResult.format
                    // Fields the result leaves null fall back to the languages and path that were
                    // sent.
                    doc.srcLang = docResult.srcLang ?: from
                    doc.dstLang = docResult.dstLang ?: to
                    doc.srcPath = docResult.srcPath ?: path
                    doc.size = docResult.size
                    // This method writes nothing to the database; the record is only handed to the
                    // result page.
                    doc.createTime = System.currentTimeMillis()
                    // editTime starts equal to createTime.
                    doc.editTime = doc.createTime
                    DocTranslateResultPage.start(this@DocPage, doc)
                }
            })
        }
    }
}
