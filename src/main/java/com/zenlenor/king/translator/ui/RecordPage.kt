/*
 * Shows the saved translation history as a paged list in which each entry can be reopened, spoken,
 * copied, deleted or favorited, with a selection mode for deleting or favoriting several entries
 * at once. The activity holds the page offset and the adapter. loadRecords reads one page from the
 * translate DAO starting at that offset, replacing the list when the offset is 0 and appending to
 * it otherwise. The inner TextAdapter binds each Translate row and shares its item list and
 * selection set with the activity's batch buttons. An optional PhraseGroup passed through start
 * supplies the group id used when a single row is favorited.
 */
package com.zenlenor.king.translator.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ActivityRecordBinding
import app.binding.ItemRecordBinding
import app.ui.favorite.FavoriteTipView
import com.airbnb.lottie.LottieAnimationView
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ToastUtils
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.canSpeakTranslate
import com.tools.app.common.copyToClipboard
import com.tools.app.common.getExtraKey
import com.tools.app.common.speak
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.ui.adapter.SelectableListAdapter
import com.tools.app.utils.DateUtils
import com.tools.app.v7ui.dialog.MessageDialog
import java.text.SimpleDateFormat
import java.util.Locale

class RecordPage : BaseActivity() {

    /**
     * Read lazily from the launch intent. It is null when start got no group or when the extra is
     * not a PhraseGroup, and then a single-row favorite passes a null group id.
     */
    private val favoriteGroup: PhraseGroup? by lazy {
        intent.getSerializableExtra(getExtraKey()) as? PhraseGroup
    }

    private val binding: ActivityRecordBinding by lazy { ActivityRecordBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
    }

    /**
     * Row index where the next getPage call starts; 0 marks a first load, which replaces the list
     * instead of appending to it.
     */
    private var offset: Int = 0

    private var adapter: TextAdapter = TextAdapter()

    private fun init() {
        binding.root.addStatusBarHeightPaddingTop()
        // Toggles selection mode after clearing the selection, so entering or leaving the mode
        // starts with nothing selected. The button reads cancel while the mode is on and edit
        // otherwise, and the batch action bar is shown only in the mode.
        binding.editText.setOnClickListener {
            adapter.clearSelection()
            adapter.setSelectionMode(!adapter.isSelectionMode())
            binding.editText.setText(getString(if (adapter.isSelectionMode()) R.string.cancel else R.string.edit))
            binding.deleteGroup.visibility = if (adapter.isSelectionMode()) View.VISIBLE else View.GONE
        }

        // 绑定清除按钮
        findViewById<View>(R.id.clear)?.setOnClickListener {
            adapter.getSelectedItems().clear()
            adapter.setSelectionMode(!adapter.isSelectionMode())
            binding.editText.setText(getString(if (adapter.isSelectionMode()) R.string.cancel else R.string.edit))
            binding.deleteGroup.visibility = if (adapter.isSelectionMode()) View.VISIBLE else View.GONE
        }

        // 绑定删除按钮
        binding.deleteSelectButton.setOnClickListener {
            val selectedItems = adapter.getSelectedItems()
            // With nothing selected, the tap does nothing and no dialog appears.
            if (selectedItems.isEmpty()) return@setOnClickListener

            // Rows leave the database only after the user confirms, and the same objects are then
            // removed from the in-memory list. The next offset is taken from itemCount, so
            // removing rows from both places keeps the counts matching: with 20 rows loaded and 3
            // deleted, the next page starts at 17.
            MessageDialog(this).setMessage(getString(R.string.delete_select_confirm_tip)).setPositiveButton(getString(R.string.ok)) {
                AppDatabase.getInstance().translateDao().deleteByIds(selectedItems.map { it.id })
                adapter.getItems().removeAll(selectedItems)
                adapter.clearSelection()
                adapter.notifyDataSetChanged()
            }.show()
        }

        binding.addFavoriteButton.setOnClickListener {
            val selectedItems = adapter.getSelectedItems()
            if (selectedItems.isEmpty()) return@setOnClickListener

            // Marks every selected entry as favorite with no group id and writes them all in a
            // single update call. The selection is left as it is, and one tip is shown for the
            // whole batch.
            selectedItems.forEach { it.favorite(true) }
            AppDatabase.getInstance().translateDao().update(*selectedItems.toTypedArray())

            FavoriteTipView.showBatch(this@RecordPage, selectedItems.toList())
        }

        // The offset comes from the current row count, so after 40 rows have been loaded, the next
        // query starts at 40.
        binding.refreshLayout.setOnLoadMoreListener {
            offset = adapter.itemCount
            loadRecords()
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        binding.topBar.setTitle(R.string.text_record)
        binding.recyclerView.adapter = adapter

        loadRecords()
    }


    private fun loadRecords() {
        // The query runs directly on the thread that calls loadRecords, which is the main thread
        // for both the first load and load-more.
        val items = AppDatabase.getInstance().translateDao().getPage(offset)
        // The load-more indicator is stopped even when the page comes back empty.
        binding.refreshLayout.finishLoadMore()
        if (offset == 0) {
            adapter.setItems(items)
        } else {
            adapter.addItems(items)
        }
        // The empty view depends on the whole list, not just the latest page.
        binding.emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    inner class TextAdapter : SelectableListAdapter<ItemRecordBinding, Translate>() {
        /**
         * The pattern holds only the day, so the header marks calendar days.
         */
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemRecordBinding>, position: Int) {
            val item = getItems()[position]
            val binding = holder.binding
            binding.time.text = dateFormat.format(item.createTime)
            // The date header shows on the first row and on any row whose day differs from the row
            // above it. Entries from one day therefore share a header only when they sit next to
            // each other in the list.
            if (position > 0) {
                val last = getItems()[position - 1]
                binding.time.visibility =
                    if (!DateUtils.isSameDay(item.createTime, last.createTime)) View.VISIBLE
                    else View.GONE
            } else {
                binding.time.visibility = View.VISIBLE
            }

            binding.source.text = item.source
            binding.target.text = item.target
            binding.toSpeak.visibility = if (item.canSpeakTranslate()) View.VISIBLE else View.GONE
            binding.fromLang.text = cleanLanguageName(item.fromLang)
            binding.toLang.text = cleanLanguageName(item.toLang)

            binding.favorite.setText(if (item.isFavorite()) R.string.favorite_yes else R.string.favorite)
            binding.favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, if (item.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no, 0, 0
            )

            // The check icon is set on every bind from the shared selection set, so a recycled
            // holder never keeps an icon left over from another row.
            if (isSelectionMode()) {
                binding.check.visibility = View.VISIBLE
                if (getSelectedItems().contains(item)) {
                    binding.check.setImageResource(R.drawable.check_yes)
                } else {
                    binding.check.setImageResource(R.drawable.check_no)
                }
            } else {
                binding.check.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemRecordBinding> {
            // Listeners are attached once per holder and find their row at click time through
            // bindingAdapterPosition. That value is negative while the holder has no position,
            // which is why each handler checks for >= 0.
            return BaseViewHolderWithBinding(ItemRecordBinding.inflate(layoutInflater, parent, false)).apply {
                // 朗读翻译
                binding.toSpeak.setOnClickListener {
                    FunReportSdk.getInstance().reportEvent("text_dia_play")
                    val position = bindingAdapterPosition
                    if (position >= 0) {
                        // For a Lottie view, the first callback starts the speaking animation and
                        // the second stops it and restores the static icon. Any other view calls
                        // speak with no callbacks.
                        if (it is LottieAnimationView) {
                            getItem(position).speak({
                                it.setImageAssetsFolder("speak/images")
                                it.setAnimation("speak/data.json")
                                it.playAnimation()
                            }, {
                                it.cancelAnimation()
                                it.setImageResource(R.drawable.speak_active)
                            })
                        } else {
                            getItem(position).speak()
                        }
                    }
                }

                // 复制翻译内容
                binding.copyTarget.setOnClickListener {
                    val position = bindingAdapterPosition
                    if (position >= 0) {
                        copyToClipboard(getItem(position).target)
                    }
                }

                // 复制原文
                binding.copySource.setOnClickListener {
                    val position = bindingAdapterPosition
                    if (position >= 0) {
                        copyToClipboard(getItem(position).source)
                    }
                }

                // 删除按钮
                binding.deleteButton.setOnClickListener {
                    val position = bindingAdapterPosition
                    if (position >= 0) {
                        // Unlike the batch delete, this removes the row at once without asking for
                        // confirmation.
                        AppDatabase.getInstance().translateDao()
                            .delete(getItem(position))
                        getItems().removeAt(position)
                        notifyDataSetChanged()
                    }
                }

                // 收藏按钮
                binding.favorite.setOnClickListener {
                    val position = bindingAdapterPosition
                    if (position >= 0) {
                        val item = getItem(position)
                        // Flips the favorite state and passes the launch group id. The returned
                        // group ids go to the tip, and the label and icon are updated here
                        // directly rather than by rebinding the row.
                        val newFavorite = !item.isFavorite()
                        val phraseGroup = this@RecordPage.favoriteGroup
                        val groupIds = item.favorite(newFavorite, phraseGroup?.id)
                        AppDatabase.getInstance().translateDao().update(item)
                        binding.favorite.setText(if (item.isFavorite()) R.string.favorite_yes else R.string.favorite)
                        binding.favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, if (item.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no, 0, 0
                        )

                        // The tip needs an Activity found from the row's context. If none is
                        // found, the change is still saved but no tip appears.
                        ToastUtils.getActivity(binding.root.context)?.let { activity ->
                            FavoriteTipView.show(activity, item, groupIds)
                        }
                    }
                }

                // 整个Item点击：选择模式下切换选中状态，否则打开翻译界面
                binding.root.setOnClickListener {
                    val position = bindingAdapterPosition
                    if (position >= 0) {
                        val item = getItem(position)
                        // In selection mode, a tap only toggles this entry's membership and swaps
                        // its icon. Outside selection mode, the tap reopens the entry in
                        // TranslatePage.
                        if (isSelectionMode()) {
                            if (getSelectedItems().contains(item)) {
                                getSelectedItems().remove(item)
                                binding.check.setImageResource(R.drawable.check_no)
                            } else {
                                getSelectedItems().add(item)
                                binding.check.setImageResource(R.drawable.check_yes)
                            }
                        } else {
                            TranslatePage.startWithTranslate(this@RecordPage, item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns on the base activity's status bar padding for this page.
     */
    override fun isStatusBarPaddingEnabled(): Boolean {
        return true
    }

    companion object {
        /**
         * The group extra is added only when a group is given, so otherwise favoriteGroup reads
         * null.
         */
        fun start(context: Context, phraseGroup: PhraseGroup? = null) {
            val starter = Intent(context, RecordPage::class.java)
            if (phraseGroup != null) {
                starter.putExtra(getExtraKey(), phraseGroup)
            }
            context.startActivity(starter)
        }
    }
}
