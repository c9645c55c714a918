/*
 * Shows the saved picture translation records as a three-column grid grouped under date headers,
 * and lets the user clear them all. The activity collects the record query from the database in
 * its lifecycle scope and, on each emission, hands the list to RecordAdapter. The adapter flattens
 * it into header and record rows and refreshes the whole list. A record with no data marks a
 * header, which drives both the view type and the full-row span.
 */
package com.zenlenor.king.translator.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityPicTranslationRecordBinding
import app.binding.ItemPicRecordBinding
import app.binding.ItemRecordHeaderBinding
import app.model.tagged.TaggedValue
import com.tools.app.AppEvents
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ToastUtils
import com.tools.app.db.AppDatabase
import com.tools.app.db.PicTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.Logger
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PicTranslationRecordPage : BaseActivity() {

  companion object {
    fun start(context: Context) {
      val intent = Intent(context, PicTranslationRecordPage::class.java)
      // Starting an activity from a context that is not an Activity requires a new task flag.
      if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }

  /**
   * The user can swipe this page back to leave it.
   */
  override fun isSwipeBackEnabled(): Boolean = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    initViews()
  }

  private val binding by lazy { ActivityPicTranslationRecordBinding.inflate(layoutInflater) }
  private val adapter = RecordAdapter()

  /**
   * The returned Job runs in lifecycleScope, so the collection stops when the activity is
   * destroyed.
   */
  private fun initViews(): Job {
    val layoutManager = GridLayoutManager(this, 3)
    // Date headers take the whole row, records share it three to a row
    layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        return if (adapter.getItemViewType(position) == adapter.typeHeader) 3 else 1
      }
    }
    with(binding.recyclerView) {
      this.layoutManager = layoutManager
      adapter = this@PicTranslationRecordPage.adapter
    }
    binding.clear.setOnClickListener(::showClearDialog)

    return lifecycleScope.launch {
      AppDatabase.getInstance().picTranslationDao().getAll()
        .collect {
          Logger.log("allRecords => ${it}")
          adapter.setData(it)
          // An empty result shows only the empty view; otherwise the list and the clear button are
          // shown instead.
          binding.empty.visibility =
            if (adapter.itemCount == 0) View.VISIBLE else View.GONE
          binding.refreshLayout.visibility =
            if (adapter.itemCount == 0) View.GONE else View.VISIBLE
          binding.clear.visibility =
            if (adapter.itemCount == 0) View.GONE else View.VISIBLE
        }
    }
  }

  private fun showClearDialog(view: View) {
    val dialog = MessageDialog(this)
    dialog.setMessage(getString(R.string.pic_translation_clear_dialog_tip))
    // Only the positive button deletes anything; dismissing the dialog leaves the records in
    // place.
    dialog.setPositiveButton(getString(R.string.ok), clicked = ::clearAll)
    dialog.show()
  }

  private fun clearAll(view: View) {
    AppDatabase.getInstance().picTranslationDao().deleteAll()
  }

  inner class ItemViewHolder(
    binding: ItemPicRecordBinding,
    block: ((ItemPicRecordBinding) -> Unit)? = null
  ) : BaseViewHolderWithBinding<ItemPicRecordBinding>(binding, block) {
    fun bind(item: RecordItem) {
      // A row without data has nothing to show here, so binding stops early.
      val data = item.data ?: return
      ToastUtils.loadImage(binding.cover, data.cover())
      // The counter always starts at the first image, e.g. "1/4" for a record holding four images.
      binding.countText.text = "1/${data.imageCount()}"
      binding.root.setOnClickListener {
        PicTranslatePage.startFromRecord(it.context, data.id)
        // After opening the translation page for this record's id, a RECORD_SELECTED event goes
        // out on FlowBus.
        FlowBus.post(AppEvents.RECORD_SELECTED)
      }
    }
  }

  inner class HeaderViewHolder(
    binding: ItemRecordHeaderBinding,
    block: ((ItemRecordHeaderBinding) -> Unit)? = null
  ) : BaseViewHolderWithBinding<ItemRecordHeaderBinding>(binding, block) {
    fun bind(item: RecordItem) {
      binding.dateText.text = item.tag
    }
  }

  /**
   * A row either carries a date tag with no data (a header) or a record with an empty tag.
   */
  inner class RecordItem(tag: String = "", data: PicTranslation? = null) :
    TaggedValue<PicTranslation>(tag, data)

  inner class RecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public so the span lookup can tell headers apart from records.
     */
    val typeHeader = 1
    private val typeItem = 2

    private val items = ArrayList<RecordItem>()

    /**
     * Only consecutive records sharing a date share a header, so the input should arrive grouped
     * by date. For example, dates A, A, B give five rows: header A, record, record, header B,
     * record.
     */
    private fun buildItems(records: List<PicTranslation>) {
      items.clear()
      var lastDate = ""
      records.forEach {
        val date = it.dateTag()
        if (lastDate != date) {
          items.add(RecordItem(date))
          items.add(RecordItem(data = it))
          lastDate = date
        } else {
          items.add(RecordItem(data = it))
        }
      }
      // The whole list is rebuilt on each call, so every row is refreshed instead of individual
      // changes.
      notifyDataSetChanged()
    }

    fun setData(records: List<PicTranslation>) {
      buildItems(records)
    }

    override fun getItemCount(): Int {
      return items.size
    }

    override fun getItemViewType(position: Int): Int {
      // A null data field is what marks a header row, matching the RecordItem(date) rows added in
      // buildItems.
      return if (items[position].data == null) typeHeader else typeItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return if (viewType == typeHeader) {
        HeaderViewHolder(
          ItemRecordHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
          )
        )
      } else {
        ItemViewHolder(
          ItemPicRecordBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
          )
        )
      }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // Each holder type takes the same RecordItem, and each one reads only its own part of it.
      if (holder is HeaderViewHolder) {
        holder.bind(items[position])
      } else if (holder is ItemViewHolder) {
        holder.bind(items[position])
      }
    }
  }

}
