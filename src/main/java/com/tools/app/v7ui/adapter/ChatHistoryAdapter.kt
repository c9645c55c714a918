/*
 * Shows a list of translation history records, each row inflating one layout that holds several
 * cards, of which only the card matching the record's type is made visible. Records live in a
 * private list that setItems replaces after a DiffUtil pass, comparing ids for identity and equals
 * for contents. On bind, the row width is reset and bindItem hides every card, then hands off to a
 * per-type binder. Each binder parses the record's source JSON with gson into a bean, fills text
 * and flags, and routes taps to the optional listener. Play buttons toggle speech and a looping
 * animation, which onViewRecycled cancels.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.DocBean
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.tools.app.R
import com.tools.app.audio.AudioPlayer
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.LanguageRepository
import com.tools.app.common.dpToPx
import com.tools.app.common.gson
import com.tools.app.common.speakTranslationWithText
import com.tools.app.db.Translate7
import com.tools.app.v7ui.activity.HistoryType
import app.binding.ItemHistoryBinding
import java.io.File
import java.util.Date

/**
 * The listener may be null, in which case every tap is ignored. The type only decides whether
 * cards show their title icon and title. spanCount is read only when sizing single-image cards.
 */
class ChatHistoryAdapter(private val listener: HistoryListener?, type: HistoryType, private val spanCount: Int) :
    RecyclerView.Adapter<BaseViewHolderWithBinding<ItemHistoryBinding>>() {
    /**
     * Callbacks get either the parsed bean from a record's source JSON or the raw Translate7
     * record itself, depending on the action.
     */
    interface HistoryListener {
        fun onImagesClick(list: ArrayList<ImageBean>, position: Int)
        fun onCopyText(text: String)
        fun onItemShare(item: Translate7)
        fun onItemDetail(item: Translate7)
        fun onItemEdit(item: Translate7)
        fun onDocClick(docBean: DocBean)
    }

    /**
     * Fixed for the adapter's lifetime; only HistoryType.ALL shows the per-card title icon and
     * title, every other type hides them.
     */
    private val historyType = type
    /**
     * Backing list owned by the adapter; it is changed only through setItems and clearItems, so
     * notifications stay in step with its contents.
     */
    private val items: MutableList<Translate7> = mutableListOf()

    override fun getItemCount(): Int = items.size

    fun clearItems() {
        items.clear()
        // Rebinds every row without item animations, unlike setItems, which dispatches
        // fine-grained changes.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Translate7 {
        // Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
        return items[position]
    }

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemHistoryBinding>,
        position: Int
    ) {
        val item = items[position]
        val itemBinding = holder.binding
        // bindImage narrows this width for grid columns; resetting it first stops a recycled
        // holder from keeping that narrow width when it next shows another kind of row.
        itemBinding.contentLayout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        bindItem(itemBinding, item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemHistoryBinding> {
        // There is a single view type, and the layout is inflated with attachToRoot false because
        // RecyclerView attaches the view itself.
        return BaseViewHolderWithBinding(
            ItemHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    /**
     * Rows keep their identity when ids match; their contents count as unchanged only when
     * Translate7's equals returns true, and otherwise the row is rebound in place.
     */
    class HistoryDiffCallback(
        private val oldList: List<Translate7>,
        private val newList: List<Translate7>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    override fun onViewRecycled(holder: BaseViewHolderWithBinding<ItemHistoryBinding>) {
        super.onViewRecycled(holder)
        // Stops the speak animation so a reused view does not show a playing button for a row that
        // is not being spoken. Audio is not stopped here, and the icon is not reset.
        holder.binding.textLayout.playButton.cancelAnimation()
    }

    fun setItems(data: List<Translate7>) {
        // The callback holds the live items list rather than a copy, so the diff has to be fully
        // computed before that list is cleared below.
        val diffCallback = HistoryDiffCallback(items, data)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(data)
    }

    // Hides every card, then shows the one matching the item's type
    private fun bindItem(binding: ItemHistoryBinding, item: Translate7) {
        hideAllViews(binding)
        // There is no else branch, so a record whose type matches none of these constants keeps
        // every card hidden and renders as an empty row.
        when (item.type) {
            Translate7.textType -> {
                bindText(binding, item)
            }

            Translate7.voice -> {
                bindVoice(binding, item)
            }

            Translate7.talking -> {
                bindTalk(binding, item)
            }

            Translate7.singleImgType -> {
                bindImage(binding, item)
            }

            Translate7.multiImgType -> {
                bindMultiImage(binding, item)
            }

            Translate7.docType -> {
                bindDoc(binding, item)
            }

            Translate7.time -> {
                bindTime(binding, item)
            }

            Translate7.noMore -> {
                bindNoMore(binding)
            }
        }
    }

    private fun hideAllViews(binding: ItemHistoryBinding) {
        binding.imageLayout.root.visibility = View.GONE
        binding.multiLayout.root.visibility = View.GONE
        binding.docLayout.root.visibility = View.GONE
        binding.voiceLayout.root.visibility = View.GONE
        binding.textLayout.root.visibility = View.GONE
        binding.time.visibility = View.GONE
        binding.noMore.visibility = View.GONE
    }

    /**
     * Plain text records show the original text on top and the translation below. Copying and
     * speaking both use the original text.
     */
    private fun bindText(binding: ItemHistoryBinding, item: Translate7) {
        binding.textLayout.root.visibility = View.VISIBLE
        when (historyType) {
            HistoryType.ALL -> {
                binding.textLayout.titleIcon.visibility = View.VISIBLE
                binding.textLayout.title.visibility = View.VISIBLE
            }

            else -> {
                binding.textLayout.titleIcon.visibility = View.GONE
                binding.textLayout.title.visibility = View.GONE
            }
        }
        // There is no try/catch here, unlike bindImage, so a parse failure propagates out of the
        // bind call.
        val data = gson().fromJson(item.source, TextBean::class.java)
        val layout = binding.textLayout
        layout.topText.text = data.source
        layout.bottomText.text = data.text
        layout.fromLangText.text = item.fromLangStr
        layout.toLangText.text = item.toLangStr
        layout.copyButton.setOnClickListener {
            listener?.onCopyText(data.source)
        }
        layout.detailButton.setOnClickListener {
            listener?.onItemDetail(item)
        }
        // isAnimating serves as the "currently speaking" flag. A second tap cancels the animation,
        // restores the play icon and stops AudioPlayer. Otherwise the first callback loads and
        // starts the speak animation and the second cancels it and restores the icon.
        layout.playButton.setOnClickListener {
            if (layout.playButton.isAnimating) {
                layout.playButton.cancelAnimation()
                layout.playButton.setImageResource(R.drawable.img_text_play_v7)
                AudioPlayer.stop()
            } else {
                speakTranslationWithText(item, data.source, {
                    layout.playButton.setAnimation("speak_v7.json")
                    layout.playButton.playAnimation()
                }, {
                    layout.playButton.cancelAnimation()
                    layout.playButton.setImageResource(R.drawable.img_text_play_v7)
                })
            }
        }
    }

    /**
     * Voice records reuse the text card but flip the order: the target text goes on top and the
     * source text below. A null result leaves both views empty, and copy and play then fall back
     * to an empty string.
     */
    private fun bindVoice(binding: ItemHistoryBinding, item: Translate7) {
        binding.textLayout.root.visibility = View.VISIBLE
        when (historyType) {
            HistoryType.ALL -> {
                binding.textLayout.titleIcon.visibility = View.VISIBLE
                binding.textLayout.title.visibility = View.VISIBLE
            }

            else -> {
                binding.textLayout.titleIcon.visibility = View.GONE
                binding.textLayout.title.visibility = View.GONE
            }
        }
        val data = gson().fromJson(item.source, VoiceBean::class.java)
        val layout = binding.textLayout
        layout.topText.text = data.result?.target
        layout.bottomText.text = data.result?.source
        layout.fromLangText.text = item.fromLangStr
        layout.toLangText.text = item.toLangStr
        layout.copyButton.setOnClickListener {
            listener?.onCopyText(data.result?.target ?: "")
        }
        layout.detailButton.setOnClickListener {
            listener?.onItemDetail(item)
        }
        layout.playButton.setOnClickListener {
            // The text is read at tap time, and an empty string is what speakTranslationWithText
            // receives when the result is null.
            val text = data.result?.target ?: ""
            if (layout.playButton.isAnimating) {
                layout.playButton.cancelAnimation()
                layout.playButton.setImageResource(R.drawable.img_text_play_v7)
                AudioPlayer.stop()
            } else {
                speakTranslationWithText(item, text, {
                    layout.playButton.setAnimation("speak_v7.json")
                    layout.playButton.playAnimation()
                }, {
                    layout.playButton.cancelAnimation()
                    layout.playButton.setImageResource(R.drawable.img_text_play_v7)
                })
            }

        }
    }

    /**
     * Conversation records use the separate voice card, with dedicated target and source views.
     * Copy and play use the target text, or an empty string when the result is null.
     */
    private fun bindTalk(binding: ItemHistoryBinding, item: Translate7) {
        binding.voiceLayout.root.visibility = View.VISIBLE
        when (historyType) {
            HistoryType.ALL -> {
                binding.voiceLayout.titleIcon.visibility = View.VISIBLE
                binding.voiceLayout.title.visibility = View.VISIBLE
            }

            else -> {
                binding.voiceLayout.titleIcon.visibility = View.GONE
                binding.voiceLayout.title.visibility = View.GONE
            }
        }
        val data = gson().fromJson(item.source, VoiceBean::class.java)
        val layout = binding.voiceLayout
        layout.targetText.text = data.result?.target
        layout.sourceText.text = data.result?.source
        layout.fromLangText.text = item.fromLangStr
        layout.toLangText.text = item.toLangStr
        layout.copyButton.setOnClickListener {
            listener?.onCopyText(data.result?.target ?: "")
        }
        layout.detailButton.setOnClickListener {
            listener?.onItemDetail(item)
        }
        layout.playButton.setOnClickListener {
            if (layout.playButton.isAnimating) {
                layout.playButton.cancelAnimation()
                layout.playButton.setImageResource(R.drawable.img_text_play_v7)
                AudioPlayer.stop()
            } else {
                val text = data.result?.target ?: ""
                speakTranslationWithText(item, text, {
                    layout.playButton.setAnimation("speak_v7.json")
                    layout.playButton.playAnimation()
                }, {
                    layout.playButton.cancelAnimation()
                    layout.playButton.setImageResource(R.drawable.img_text_play_v7)
                })
            }
        }
    }

    /**
     * Date header row. createTime is taken as epoch milliseconds, which is the unit both
     * Date(long) and TimeUtils.isToday expect.
     */
    private fun bindTime(binding: ItemHistoryBinding, item: Translate7) {
        binding.time.visibility = View.VISIBLE
        val date = Date(item.createTime)
        // Shows "今天" when isToday accepts the timestamp. Otherwise the date is shown as a
        // four-digit year, month and day joined by dots.
        binding.time.text = if (TimeUtils.isToday(item.createTime)) {
            "今天"
        } else {
            TimeUtils.date2String(date, "yyyy.MM.dd")
        }
    }

    /**
     * Footer row marking the end of the history; it carries no data from the record.
     */
    private fun bindNoMore(binding: ItemHistoryBinding) {
        binding.noMore.visibility = View.VISIBLE
    }

    /**
     * Document records show a file-type icon, name and size. Tapping the card passes the parsed
     * DocBean itself to the listener rather than the record.
     */
    private fun bindDoc(binding: ItemHistoryBinding, item: Translate7) {
        binding.docLayout.root.visibility = View.VISIBLE
        when (historyType) {
            HistoryType.ALL -> {
                binding.docLayout.titleIcon.visibility = View.VISIBLE
                binding.docLayout.title.visibility = View.VISIBLE
            }

            else -> {
                binding.docLayout.titleIcon.visibility = View.GONE
                binding.docLayout.title.visibility = View.GONE
            }
        }

        val data = gson().fromJson(item.source, DocBean::class.java)
        // data.icon is looked up in the supported document types; a missing entry falls back to an
        // empty key, which is then passed to iconRes.
        val flagResId = LanguageRepository.iconRes(LanguageRepository.supportedDocTypes()[data.icon] ?: "")
        val layout = binding.docLayout
        layout.flagImage.setImageResource(flagResId)
        layout.name.text = data.name
        // Scales the byte count to the largest fitting unit with two decimal places, so 1536 bytes
        // is shown in kilobytes rather than as a raw count.
        layout.size.text = ConvertUtils.byte2FitMemorySize(data.size, 2)
        layout.fromLangText.text = item.fromLangStr
        layout.toLangText.text = item.toLangStr
        layout.docButton.setOnClickListener {
            listener?.onDocClick(data)
        }
    }

    /**
     * A new nested adapter and horizontal layout manager are created on every bind, replacing
     * whatever a recycled holder held before. This keeps one row's thumbnails from leaking into
     * another.
     */
    private fun bindMultiImage(holder: ItemHistoryBinding, data: Translate7) {
        holder.multiLayout.root.visibility = View.VISIBLE
        when (historyType) {
            HistoryType.ALL -> {
                holder.multiLayout.titleIcon.visibility = View.VISIBLE
                holder.multiLayout.title.visibility = View.VISIBLE
            }

            else -> {
                holder.multiLayout.titleIcon.visibility = View.GONE
                holder.multiLayout.title.visibility = View.GONE
            }
        }
        val beanList = gson().fromJson<ArrayList<ImageBean>>(
            data.source,
            object : TypeToken<ArrayList<ImageBean>>() {}.type
        )
        val adapter = SourceListAdapter(object : SourceListAdapter.OnPositionClickListener {
            override fun onPositionClick(position: Int) {
                // The listener receives the whole parsed list together with the tapped index, so
                // the viewer can page through all images of this record.
                listener?.onImagesClick(beanList, position)
            }
        })
        val layoutManager = LinearLayoutManager(Utils.getApp(), RecyclerView.HORIZONTAL, false)
        holder.multiLayout.recyclerView.layoutManager = layoutManager
        holder.multiLayout.recyclerView.adapter = adapter
        adapter.setData(beanList)

        holder.multiLayout.fromLangText.text = data.fromLangStr
        holder.multiLayout.toLangText.text = data.toLangStr

        // Counts beans whose status equals 1. With statuses 1, 0 and 1, this gives 2, and the
        // string becomes multi_count formatted with (2, 3).
        val successCount = beanList.count { it.status == 1 }
        holder.multiLayout.multiSuccessView.visibility = View.VISIBLE
        val text = String.format(
            Utils.getApp().resources.getString(R.string.multi_count),
            successCount, beanList.size
        )
        holder.multiLayout.countText.text = text

        holder.multiLayout.editButton.setOnClickListener {
            listener?.onItemEdit(data)
        }

        holder.multiLayout.shareButton.setOnClickListener {
            listener?.onItemShare(data)
        }
    }

    /**
     * Single-image records load the stored file into a thumbnail. Tapping the thumbnail opens a
     * one-element list at index 0.
     */
    private fun bindImage(holder: ItemHistoryBinding, data: Translate7) {
        holder.imageLayout.root.visibility = View.VISIBLE
        when (historyType) {
            HistoryType.ALL -> {
                holder.imageLayout.titleIcon.visibility = View.VISIBLE
                holder.imageLayout.title.visibility = View.VISIBLE
            }

            else -> {
                holder.imageLayout.titleIcon.visibility = View.GONE
                holder.imageLayout.title.visibility = View.GONE
            }
        }
        // Sizes the card to one grid column minus 24dp. For example, 1080 from getScreenWidth with
        // spanCount 2 and 24dp equal to 72 px gives 540 − 72 = 468 px. spanCount must not be zero,
        // or the integer division throws.
        holder.contentLayout.layoutParams.width = ScreenUtils.getScreenWidth() / spanCount - dpToPx(24)


        try {
            // Parsing sits inside the try, so a malformed source drops straight into the catch
            // before any view or listener of this card is touched.
            val imageBean = gson().fromJson(data.source, ImageBean::class.java)
            holder.imageLayout.imageBoxAmplify.visibility = View.VISIBLE
            holder.imageLayout.imageSuccessView.visibility = View.VISIBLE

            holder.imageLayout.fromLangText.text = data.fromLangStr
            holder.imageLayout.toLangText.text = data.toLangStr

            // Loading with the application context ties the request to the app's lifetime rather
            // than to a screen. The image is read from the local file path stored in the bean.
            Glide.with(Utils.getApp())
                .load(File(imageBean.path))
                .into(holder.imageLayout.image)

            holder.imageLayout.editButton.setOnClickListener {
                listener?.onItemEdit(data)
            }

            holder.imageLayout.shareButton.setOnClickListener {
                listener?.onItemShare(data)
            }

            holder.imageLayout.image.setOnClickListener {
                val beans = arrayListOf<ImageBean>().apply {
                    add(imageBean)
                }
                listener?.onImagesClick(beans, 0)
            }
        } catch (e: Exception) {
            // A malformed image record leaves the card partly bound
            // and clears the previous row's image and taps
            Glide.with(Utils.getApp()).clear(holder.imageLayout.image)
            // Listeners are set to null rather than left in place, because a recycled view would
            // otherwise keep the previous record's edit, share and image taps.
            holder.imageLayout.editButton.setOnClickListener(null)
            holder.imageLayout.shareButton.setOnClickListener(null)
            holder.imageLayout.image.setOnClickListener(null)
        }
    }
}
