/*
 * Lists Translate7 history rows in a grid. onViewCreated picks a flow by tab type, or takes the
 * PhraseGroup passed in the activity's intent and filters it by the tab's types. It collects that
 * flow while the view lives. Each emitted list passes through withDates before it reaches
 * ChatHistoryAdapter. The adapter's clicks come back through the HistoryListener methods, which
 * open pictures, copy, share or show text.
 */
package com.tools.app.v7ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.FragmentHistoryBinding
import bean.DocBean
import bean.ImageBean
import com.blankj.utilcode.util.TimeUtils
import com.tools.app.base.BaseFragment
import com.tools.app.common.copyToClipboard
import com.tools.app.common.getExtraKey
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate7
import com.tools.app.ui.dialog.TextDialog
import bean.TextBean
import bean.VoiceBean
import com.tools.app.v7ui.adapter.ChatHistoryAdapter
import com.tools.app.v7ui.dialog.ShareDialog
import com.zenlenor.king.translator.ex.activity.BigPicturePage
import com.zenlenor.king.translator.ex.activity.DocTranslateResultPage
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * One tab of the history: the records of its types, newest first, under a date row per day and
 * closed by a no-more row. Started with a PhraseGroup, the list is that group's records.
 */
class HistoryFragment(private val type: HistoryType = HistoryType.ALL) : BaseFragment(), ChatHistoryAdapter.HistoryListener {
    /**
     * Set in onCreateView and read in onViewCreated, which runs after it.
     */
    private lateinit var binding: FragmentHistoryBinding
    /**
     * The picture tab uses two columns and every other tab uses one; the same count goes to the
     * adapter and to the span lookup.
     */
    private val spanCount = if (type == HistoryType.PIC) 2 else 1
    /**
     * Lazy, so it is built on first use, with this fragment as its listener.
     */
    private val adapter by lazy { ChatHistoryAdapter(this, type, spanCount) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
            // Only single pictures share a row; dates, the end row and other cards take the full width.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With spanCount 1 both branches give 1, so the lookup only changes the layout on
                // the picture tab.
                override fun getSpanSize(position: Int) = if (adapter.getItem(position).type == 1) 1 else spanCount
            }
        }
        binding.recyclerView.adapter = adapter
        val dao = AppDatabase.getInstance().translate7Dao()
        // With no group extra in the intent, the tab's own query is used below.
        val group = requireActivity().intent.getSerializableExtra(getExtraKey()) as? PhraseGroup
        val records = if (group != null) {
            // Group records are filtered in memory by the tab's type list; for example, on the PIC
            // tab only types 1 and 2 pass.
            dao.getByGroup(group.id).map { list -> list.filter { it.type in type.types } }
        } else when (type) {
            HistoryType.ALL -> dao.getActiveRecords()
            HistoryType.TEXT -> dao.getType0And6Records()
            HistoryType.PIC -> dao.getType1And2Records()
            HistoryType.TALK -> dao.getType7Records()
            HistoryType.DOC -> dao.getType3Records()
        }
        // Tied to the view lifecycle, so collection stops when the view is destroyed, and a new
        // view launches it again.
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emission replaces the whole adapter list, including date rows and the end row.
            records.collect { adapter.setItems(withDates(it)) }
        }
    }

    /** Puts a date row (type 8) before each day's first record and a no-more row (type 9) last. */
    private fun withDates(list: List<Translate7>): List<Translate7> {
        val rows = mutableListOf<Translate7>()
        // Starting from an empty string means the first record always opens a new date row.
        var day = ""
        list.forEach {
            // Days are compared as formatted strings between neighbouring records. Records of one
            // day that sit together share one row, and a day that reappears later in the list gets
            // a second row.
            val itemDay = TimeUtils.millis2String(it.createTime, "yyyy.MM.dd")
            if (itemDay != day) {
                day = itemDay
                // The date row takes the negated id of the record that starts its day; for
                // example, record 42 gets a date row with id -42 while the record keeps 42.
                rows.add(Translate7().apply { id = -it.id; type = 8; createTime = it.createTime })
            }
            rows.add(it)
        }
        // Added even for an empty list, so an empty tab shows only the no-more row.
        rows.add(Translate7().apply { id = Long.MIN_VALUE; type = 9 })
        return rows
    }

    override fun onImagesClick(list: ArrayList<ImageBean>, position: Int) {
        BigPicturePage.start(requireActivity(), gson().toJson(list), position)
    }

    override fun onCopyText(text: String) {
        copyToClipboard(text)
    }

    override fun onItemShare(item: Translate7) {
        // Only pictures with a result are shared; mapNotNull drops those whose result is null.
        ShareDialog(requireContext(), item.imageBeans().mapNotNull { it.result }).show()
    }

    override fun onItemDetail(item: Translate7) {
        // Type 0 stores a TextBean in source. Every other type is read as a VoiceBean, and a
        // missing result shows an empty text.
        val text = if (item.type == 0) gson().fromJson(item.source, TextBean::class.java).text
        else gson().fromJson(item.source, VoiceBean::class.java).result?.target ?: ""
        TextDialog(requireContext(), text).show()
    }

    override fun onItemEdit(item: Translate7) {
        // Opens the viewer at the first picture of the record.
        BigPicturePage.start(requireActivity(), gson().toJson(item.imageBeans()), 0)
    }

    override fun onDocClick(docBean: DocBean) {
        // A document without a translation does nothing on click.
        docBean.docTranslation?.let { DocTranslateResultPage.start(requireActivity(), it) }
    }
}
