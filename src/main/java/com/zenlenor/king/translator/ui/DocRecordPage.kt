/*
 * Shows the stored document translation history as a list grouped under date headers, with an edit
 * mode for picking records and deleting them. The activity collects the DAO's getAll flow in
 * lifecycleScope and passes each emission to DocRecordAdapter, which rebuilds a flat list where
 * header rows carry only a tag and record rows carry a DocTranslation. Edit mode and the selected
 * set live in BaseRecordAdapter and are shared by the toolbar buttons and the row holders. Deletes
 * go to the DAO and are also applied to the adapter's list directly.
 */
package com.zenlenor.king.translator.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityDocRecordBinding
import app.binding.ItemDateBinding
import app.binding.ItemDocRecordBinding
import app.model.tagged.TaggedValue
import com.tools.app.AppEvents
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.FileUtils
import com.tools.app.common.LanguageRepository
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.dpToPx
import com.tools.app.common.ensureWriteStoragePermission
import com.tools.app.common.formatFileSize
import com.tools.app.common.showToast
import com.tools.app.common.showToastRes
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.Logger
import com.tools.app.utils.SpanUtils
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.launch

/**
 * 文档历史记录界面
 */
class DocRecordPage: BaseActivity() {

    companion object Launcher {
        fun start(context: Context) {
            // Passes no extras, since the page loads its list from the database in setupViews.
            context.startActivity(Intent(context, DocRecordPage::class.java))
        }
    }

    /**
     * Lazy, so inflation waits until first use in onCreate, when layoutInflater is available.
     */
    private val binding by lazy { ActivityDocRecordBinding.inflate(layoutInflater) }

    /**
     * An inner adapter, so its holders can use this activity to open result pages and start
     * downloads.
     */
    private val adapter = DocRecordAdapter()

    override fun isSwipeBackEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        binding.edit.setOnClickListener {
            // Clearing first means entering or leaving edit mode always starts with nothing
            // checked. The editMode setter then rebinds all rows, and the label and delete bar
            // follow the new mode.
            adapter.selectedItems.clear()
            adapter.editMode = !adapter.editMode
            binding.edit.setText(getString(if (adapter.editMode) R.string.cancel else R.string.edit))
            binding.deleteGroup.visibility = if (adapter.editMode) View.VISIBLE else View.GONE
        }

        // Looked up as nullable: if the layout has no view with this id the listener is skipped,
        // and otherwise it does the same toggle as the edit button.
        findViewById<View?>(R.id.clear)?.setOnClickListener {
            adapter.selectedItems.clear()
            adapter.editMode = !adapter.editMode
            binding.edit.setText(getString(if (adapter.editMode) R.string.cancel else R.string.edit))
            binding.deleteGroup.visibility = if (adapter.editMode) View.VISIBLE else View.GONE
        }

        binding.deleteSelect.setOnClickListener {
            // With nothing checked, no dialog is shown.
            if (adapter.selectedItems.isEmpty()) return@setOnClickListener
            MessageDialog(this)
                .setMessage(getString(R.string.delete_select_confirm_tip))
                .setPositiveButton(getString(R.string.ok)) { _ ->
                    val ids = adapter.selectedItems.map { it.data?.id ?: 0L }.toList()
                    AppDatabase.getInstance().docTranslationDao().deleteByIdsClearingCache(ids)
                    // Rows are removed by set membership, so a date header stays even when all its
                    // records are gone, until setRecords rebuilds the list.
                    adapter.items.removeAll(adapter.selectedItems)
                    adapter.selectedItems.clear()
                    adapter.notifyDataSetChanged()
                }
                .show()
        }

        binding.deleteAll.setOnClickListener {
            // Every row is marked, headers included, while the dialog is up. The dismiss listener
            // clears that selection whether the user confirmed or cancelled.
            adapter.selectAll()
            MessageDialog(this)
                .setMessage(getString(R.string.delete_all_confirm_tip))
                .setPositiveButton(getString(R.string.ok)) { _ ->
                    AppDatabase.getInstance().docTranslationDao().clearFiles(this)
                    adapter.items.clear()
                    adapter.selectedItems.clear()
                    adapter.notifyDataSetChanged()
                }.apply {
                    setOnDismissListener {
                        adapter.clearSelection()
                    }
                }
                .show()
        }

        // Pull-to-refresh is off because the list is driven only by the database flow.
        binding.refreshLayout.setEnableRefresh(false)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        binding.topBar.setTitle(R.string.doc_trans_record)

        binding.recyclerView.adapter = adapter

        // Collection runs until lifecycleScope is cancelled. Each emission replaces the whole
        // list. itemCount counts headers too, but an empty record list adds no headers, so the
        // empty view shows exactly when there are no records.
        lifecycleScope.launch {
            AppDatabase.getInstance().docTranslationDao().getAll().collect { records ->
                Logger.d("allRecords => ${records}")
                adapter.setRecords(records)
                binding.empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * An item with a tag and no data is a date header, and an item with data is a record row.
     */
    class RecordItem(tag: String = "", data: DocTranslation? = null) : TaggedValue<DocTranslation>(tag, data)

    abstract class BaseRecordAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items = ArrayList<RecordItem>()

        override fun getItemCount(): Int = items.size

        /**
         * Every change rebinds all rows so check marks and click behaviour switch together.
         */
        var editMode = false
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * Filled by row taps or by selectAll. It is emptied by the edit toggle, by clearSelection
         * and after deletes.
         */
        val selectedItems = mutableSetOf<RecordItem>()

        fun selectAll() {
            selectedItems.addAll(items)
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedItems.clear()
            notifyDataSetChanged()
        }
    }

    inner class DocRecordAdapter: BaseRecordAdapter() {
        private val viewTypeHeader = 1
        private val viewTypeItem = 2

        override fun getItemViewType(position: Int): Int {
            // The row type depends only on whether data is null, so a header never has data.
            return if (items[position].data != null) viewTypeItem else viewTypeHeader
        }

        fun setRecords(records: List<DocTranslation>){
            // 将records中的数据转换为items
            buildItems(records)
        }

        inner class DateHolder(binding: ItemDateBinding, block: ((ItemDateBinding) -> Unit)? = null): BaseViewHolderWithBinding<ItemDateBinding>(binding, block){
            fun bind(item: RecordItem) {
                binding.dateText.text = item.tag
            }
        }

        inner class RecordHolder(binding: ItemDocRecordBinding, block: ((ItemDocRecordBinding) -> Unit)? = null): BaseViewHolderWithBinding<ItemDocRecordBinding>(binding, block){
            fun bind(item: RecordItem, showLine: Boolean) {
                // A row without data binds nothing.
                item.data?.let {
                    binding.title.text = it.title
                    binding.icon.setImageResource(LanguageRepository.iconRes(it.format))
                    binding.langs.text = SpanUtils()
                        .append(cleanLanguageName(it.srcLang))
                        .appendSpace(dpToPx(4))
                        .appendImage(R.drawable.exchange_small)
                        .appendSpace(dpToPx(4))
                        .append(cleanLanguageName(it.dstLang))
                        .create()
                    binding.size.text = formatFileSize(it.size)

                    // Holds the DocTranslation from this bind. In edit mode this listener is
                    // replaced further down.
                    binding.root.setOnClickListener { _ ->
                        if (!editMode) {
                            DocTranslateResultPage.start(this@DocRecordPage, it)
                            FlowBus.post(AppEvents.DOC_RECORD_CLICK)
                        }
                    }

                    binding.download.setOnClickListener { _ ->
                        if (!editMode) {
                            // download
                            val fileName = it.downloadFilePath()
                            // The download starts only inside the permission callback. Progress
                            // updates are ignored.
                            ensureWriteStoragePermission(this@DocRecordPage) {
                                FileUtils.download(this@DocRecordPage, it.dstUrl, fileName, object : FileUtils.Companion.DownloadListener {
                                    override fun onSuccess(path: String) {
                                        showToast(getString(R.string.doc_download_success, fileName, FileUtils.downloadDir))
                                    }

                                    override fun onFailure() {
                                        showToastRes(R.string.doc_download_fail)
                                    }

                                    override fun onProgress(progress: Double) {

                                    }
                                })
                            }
                        }
                    }

                    // Holders are recycled, so the check icon's visibility and image are set again
                    // on every bind.
                    if (editMode) {
                        binding.check.visibility = View.VISIBLE
                        if (selectedItems.contains(item)) {
                            binding.check.setImageResource(R.drawable.check_yes)
                        } else {
                            binding.check.setImageResource(R.drawable.check_no)
                        }
                        // Toggles membership and swaps the icon in place without notifying the
                        // adapter, so only this row changes.
                        binding.root.setOnClickListener { _ ->
                            if (selectedItems.contains(item)) {
                                selectedItems.remove(item)
                                binding.check.setImageResource(R.drawable.check_no)
                            } else {
                                selectedItems.add(item)
                                binding.check.setImageResource(R.drawable.check_yes)
                            }
                        }
                    } else {
                        binding.check.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * A header is added whenever a record's dateTag differs from the previous record's. Tags
         * A, A, B give [A, r1, r2, B, r3], five items. Because only adjacent tags are compared,
         * records must already be grouped by date, or a tag gets a second header.
         */
        private fun buildItems(records: List<DocTranslation>) {
            items.clear()
            var lastTag = ""
            records.forEach {
                val tag = it.dateTag()
                if (lastTag == tag) {
                    items.add(RecordItem(data = it))
                } else {
                    items.add(RecordItem(tag = tag))
                    items.add(RecordItem(data = it))
                    lastTag = tag
                }
            }
            // The whole list is rebuilt, so a full refresh is needed.
            notifyDataSetChanged()
            Logger.d("items size:" + items.size)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Header view types get a date row, and every other type gets a record row.
            return if (viewType == viewTypeHeader) {
                DateHolder(ItemDateBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            } else {
                RecordHolder(ItemDocRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is DateHolder) {
                holder.bind(items[position])
            } else if (holder is RecordHolder) {
                // True only when a next row exists and it is a record. For [A, r1, r2, B, r3] this
                // gives r1 true, r2 false before header B, and r3 false as the last row.
                val showLine = position != items.size - 1 && items[position + 1].data != null
                holder.bind(items[position], showLine)
            }
        }
    }
}
