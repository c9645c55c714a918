/*
 * Shows a chat history of translation records in a RecyclerView with a single holder type, whose
 * inflated item contains one sub-layout for each kind of record. onBindViewHolder picks a bind
 * method by Translate7.type. Each bind method hides every other sub-layout, parses the record's
 * source JSON into a bean, and sets views by the sender flag man and the bean's status. The outer
 * bubble is then aligned and given its background by man. Taps go to the nullable
 * OnChatActionListener, and audio goes through the shared AudioPlayer and
 * speakTranslationWithText. submitList diffs new records against the held list, and onViewRecycled
 * stops the loaders that binding started.
 */
package com.tools.app.v7ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.DocBean
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ResourceUtils
import com.bumptech.glide.Glide
import com.tools.app.R
import com.tools.app.audio.AudioPlayer
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.LanguageRepository
import com.tools.app.common.ToastUtils
import com.tools.app.common.dpToPx
import com.tools.app.common.gson
import com.tools.app.common.speakTranslationWithText
import com.tools.app.db.Translate7
import app.binding.ChatItemBinding
import java.io.File

/**
 * 主聊天列表适配器
 *
 * 根据消息类型绑定不同布局（文本/图片/多图/文档/单段文本/多段文本/语音）。
 */
class MainChatAdapter(
    private val listener: OnChatActionListener?
) : RecyclerView.Adapter<BaseViewHolderWithBinding<ChatItemBinding>>() {

    /**
     * Tap callbacks that the host implements. Every call in this adapter goes through listener?.,
     * so a null listener turns taps into no-ops. Reload, retry, detail, share and favourite
     * callbacks receive the whole record. Document callbacks receive only the parsed DocBean, and
     * copy or translate callbacks receive plain text.
     */
    interface OnChatActionListener {
        fun onItemClick(translate: Translate7)
        fun onDocumentTap(docBean: DocBean)
        fun onDocumentFetch(docBean: DocBean)
        fun onRetry(translate: Translate7)
        fun onDetailClick(translate: Translate7)
        fun onShare(translate: Translate7)
        fun onFavoriteToggle(translate: Translate7)
        fun onReload(translate: Translate7)
        fun onCopyText(text: String)
        fun onTranslateText(content: String)
        /**
         * Receives the full parsed image list together with the tapped position in it.
         */
        fun onBeanClick(beans: ArrayList<ImageBean>, index: Int)
    }

    /**
     * Records currently shown, in adapter position order. Only submitList replaces them, and
     * onBindViewHolder reads them by position.
     */
    private val items = mutableListOf<Translate7>()

    override fun getItemCount(): Int = items.size

    /**
     * Stops every view on which a bind method calls start(): the image-file status and progress
     * loaders, the multi-image progress, both document loaders and both voice loaders. This keeps
     * a holder taken for another record from carrying a running loader over.
     */
    override fun onViewRecycled(holder: BaseViewHolderWithBinding<ChatItemBinding>) {
        super.onViewRecycled(holder)
        val binding = holder.binding
        binding.imageFileLayout.imageStatusLoad.stop()
        binding.imageFileLayout.progressAnim.stop()
        binding.multiLayout.progressAnim.stop()
        binding.imageLayout.fileLoading.stop()
        binding.imageLayout.progressLoad.stop()
        binding.voiceLayout.voiceLoading.stop()
        binding.voiceLayout.transLoading.stop()
    }

    /**
     * getItemViewType is not overridden here, so viewType is always the default. Every holder
     * inflates one item that holds all seven sub-layouts. For that reason each bind method sets
     * the visibility of all seven, because a reused holder still shows whatever the last record
     * turned on.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ChatItemBinding> {
        return BaseViewHolderWithBinding(
            ChatItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ChatItemBinding>,
        position: Int
    ) {
        val data = items[position]
        // Type chooses the sub-layout. voice and talking both go to bindVoice, a document uses
        // imageLayout, and a single image uses imageFileLayout.
        when (data.type) {
            Translate7.textType -> bindText(holder.binding, data)
            Translate7.singleImgType -> bindImageFile(holder.binding, data)
            Translate7.multiImgType -> bindMultiple(holder.binding, data)
            Translate7.docType -> bindDocument(holder.binding, data)
            Translate7.singleTextType -> bindSingleText(holder.binding, data)
            Translate7.multiTextType -> bindMultiText(holder.binding, data)
            Translate7.voice -> bindVoice(holder.binding, data)
            Translate7.talking -> bindVoice(holder.binding, data)
        }

        // Assumes itemRoot's parent is a LinearLayout; otherwise the cast throws. The params are
        // edited in place and then reassigned at the end, so the view picks up the new gravity and
        // margins.
        val params = holder.binding.itemRoot.layoutParams as LinearLayout.LayoutParams
        // man 0 places the bubble at the end, with 36 dp on the left and 16 dp on the right. man 1
        // mirrors this at the start. Each branch also swaps the bubble background.
        if (data.man == 0) {
            params.gravity = Gravity.END
            params.leftMargin = ToastUtils.dp(36)
            params.rightMargin = ToastUtils.dp(16)
            holder.binding.itemRoot.background =
                Utils.getApp().resources.getDrawable(R.drawable.chat_bg_v7_1)
        } else if (data.man == 1) {
            params.gravity = Gravity.START
            params.leftMargin = ToastUtils.dp(16)
            params.rightMargin = ToastUtils.dp(36)
            holder.binding.itemRoot.background =
                Utils.getApp().resources.getDrawable(R.drawable.chat_bg_v7_2)
        }
        holder.binding.itemRoot.layoutParams = params
    }

    /**
     * Diffs the held items against data with DiffUtil on the calling thread and sends the
     * resulting insert, remove, move and change notifications. It then copies data's elements into
     * items, so later edits to the passed list are not seen until it is submitted again.
     */
    fun submitList(data: List<Translate7>) {
        val diffCallback = ChatDiffCallback(items, data)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(data)
    }

    /**
     * Snapshot comparison for submitList. Items match by id, and contents are compared with
     * Translate7's equals. A record with the same id but different fields is reported as changed
     * and rebound in place, not removed and reinserted.
     */
    class ChatDiffCallback(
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

    /**
     * Source is parsed as VoiceBean JSON. man 0 shows the sender bubble, with a play button for
     * the recording at voice.path and the recognition state. Any other man value shows the
     * recipient bubble, with source and target text and the translation state. Both sides switch
     * on voice.status.
     */
    private fun bindVoice(binding: ChatItemBinding, item: Translate7) {
        binding.imageFileLayout.root.visibility = View.GONE
        binding.multiLayout.root.visibility = View.GONE
        binding.singleTextLayout.root.visibility = View.GONE
        binding.multiTextLayout.root.visibility = View.GONE
        binding.imageLayout.root.visibility = View.GONE
        binding.voiceLayout.root.visibility = View.VISIBLE
        binding.textLayout.root.visibility = View.GONE
        val voice = gson().fromJson(item.source, VoiceBean::class.java)
        if (item.man == 0) {
            binding.voiceLayout.run {
                transLoading.visibility = View.GONE
                senderGroup.visibility = View.VISIBLE
                recipientGroup.visibility = View.GONE
                successView.visibility = View.GONE

                // AudioPlayer.isPlaying() takes no record, so this toggles the shared player. If
                // any audio is playing, the tap pauses it and shows the play icon, even when that
                // audio came from another row. Otherwise it starts voice.path and shows the pause
                // icon.
                senderPlayButton.setOnClickListener {
                    if (AudioPlayer.isPlaying()) {
                        senderPlayButton.setImageResource(R.drawable.ic_voice_play_v7)
                        AudioPlayer.pause()
                    } else {
                        senderPlayButton.setImageResource(R.drawable.ic_voice_pause_v7)
                        // 播放结束后恢复播放图标
                        AudioPlayer.play(voice.path, end = {
                            binding.voiceLayout.senderPlayButton.setImageResource(R.drawable.ic_voice_play_v7)
                        })
                    }
                }

                // Status 0 hides copy and edit and starts the loader, 1 shows the recognized text
                // with copy and edit, and 2 shows a failure message. Text colour is set in all
                // three branches because a reused holder keeps the previous one.
                when (voice.status) {
                    0 -> {
                        copyIcon.visibility = View.GONE
                        editIcon.visibility = View.GONE
                        voiceLoading.visibility = View.VISIBLE

                        voiceText.text = "语音解析中"

                        voiceLoading.start()
                        voiceText.setTextColor(Color.parseColor("#1174FF"))
                    }

                    1 -> {
                        copyIcon.visibility = View.VISIBLE
                        editIcon.visibility = View.VISIBLE
                        voiceLoading.visibility = View.GONE
                        voiceText.setTextColor(Color.parseColor("#2C2C36"))
                        // A null result keeps whatever voiceText already held, and the copy and
                        // edit taps then send an empty string.
                        voice.result?.let {
                            voiceText.text = it.source
                        }
                        copyIcon.setOnClickListener {
                            listener?.onCopyText(voice.result?.source ?: "")
                        }
                        editIcon.setOnClickListener {
                            listener?.onTranslateText(voice.result?.source ?: "")
                        }
                    }

                    2 -> {
                        copyIcon.visibility = View.GONE
                        editIcon.visibility = View.GONE
                        voiceLoading.visibility = View.GONE

                        voiceText.text = "解析失败,重新输入..."
                        voiceText.setTextColor(Color.parseColor("#FF4A22"))
                    }
                }
            }
        } else {
            // Recipient side: the recording's loader is hidden, and the sender controls give way
            // to the translation bubble.
            binding.voiceLayout.voiceLoading.visibility = View.GONE
            binding.voiceLayout.successView.visibility = View.VISIBLE
            binding.voiceLayout.senderGroup.visibility = View.GONE
            binding.voiceLayout.recipientGroup.visibility = View.VISIBLE
            // The reload callback is attached for every status, but reloadText is only made
            // visible in the failed state.
            binding.voiceLayout.reloadText.setOnClickListener {
                listener?.onReload(item)
            }
            // A null result leaves the source and target text as previously bound. Statuses 0 and
            // 2 overwrite sourceText below anyway.
            voice.result?.let {
                binding.voiceLayout.sourceText.text = it.source
                binding.voiceLayout.targetText.text = it.target
            }
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // set first. Left is dpToPx(8) and right is intrinsicWidth + dpToPx(18). For example,
            // with an intrinsic width of 60 px and conversions of 24 px and 54 px, the icon spans
            // 24 to 114 (90 px wide) and 0 to dpToPx(17) high.
            val playDrawable =
                ResourceUtils.getDrawable(R.drawable.ic_voice_v7)
            playDrawable.setBounds(
                dpToPx(8),
                0,
                playDrawable.intrinsicWidth + dpToPx(18),
                dpToPx(17)
            )
            // Copy and edit belong to the sender bubble, so they stay hidden on this side for
            // every status.
            binding.voiceLayout.run {
                copyIcon.visibility = View.GONE
                editIcon.visibility = View.GONE
            }
            // Status 0 shows the translating state and collapses the target, 1 shows both texts
            // with language labels and actions, and 2 shows the failure prompt with reload.
            when (voice.status) {
                0 -> {
                    binding.voiceLayout.run {
                        translateResultGroup.visibility = View.GONE
                        translateStateText.visibility = View.VISIBLE
                        stateIcon.visibility = View.GONE
                        reloadText.visibility = View.GONE
                        transLoading.visibility = View.VISIBLE
                        // A height of 0 collapses the target text while the view stays in the
                        // layout. Status 1 restores wrap content.
                        targetText.layoutParams.height = 0
                        translateStateText.text = "翻译中"
                        // sourceText shows a fixed placeholder while translating, and status 1
                        // replaces it with the recognized source.
                        sourceText.text = "语音"
                        transLoading.start()
                        sourceText.setCompoundDrawables(
                            null,
                            null,
                            playDrawable,
                            null
                        )
                    }
                }

                1 -> {
                    binding.voiceLayout.run {
                        targetText.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        // Clears the speaker icon that statuses 0 and 2 add, which a reused holder
                        // may still carry.
                        sourceText.setCompoundDrawables(null, null, null, null)
                        fromLangText.text = item.fromLangStr
                        toLangText.text = item.toLangStr
                        translateStateText.visibility = View.GONE
                        stateIcon.visibility = View.GONE
                        reloadText.visibility = View.GONE
                        translateResultGroup.visibility = View.VISIBLE
                        transLoading.visibility = View.GONE
                        // The new frame is chosen from the favourite flag before onFavoriteToggle
                        // is called, so the frame shows the opposite of the current flag. A
                        // non-favourite item switches to the marked frame at once.
                        recipientFrame.setOnClickListener {
                            if (!item.isFavorite()) {
                                Glide.with(Utils.getApp())
                                    .load(R.drawable.img_text_frame_ed_v7)
                                    .into(recipientFrame)
                            } else {
                                Glide.with(Utils.getApp())
                                    .load(R.drawable.img_text_frame_v7)
                                    .into(recipientFrame)
                            }
                            listener?.onFavoriteToggle(item)
                        }
                        recipientCopyButton.setOnClickListener {
                            listener?.onCopyText(voice.result?.target ?: "")
                        }
                        recipientItem.setOnClickListener {
                            listener?.onItemClick(item)
                        }
                        recipientPlayButton.setOnClickListener {
                            val text = voice.result?.target ?: ""
                            // Unlike the sender button, this checks the button's own isPlaying(),
                            // not AudioPlayer. A tap while playing stops the button, resets its
                            // icon and stops the shared AudioPlayer.
                            if (recipientPlayButton.isPlaying()) {
                                recipientPlayButton.stop()
                                recipientPlayButton.setImageResource(R.drawable.img_text_play_v7)
                                AudioPlayer.stop()
                            } else {
                                // Passes the record, the target text and two lambdas. The first
                                // gives the button its playing look and the wave frame, and the
                                // second restores the idle icon and the plain frame. Each lambda
                                // reads the favourite flag when it runs, not at bind time.
                                speakTranslationWithText(
                                    item,
                                    text,
                                    {
                                        recipientPlayButton.play()
                                        recipientPlayButton.setImageResource(R.drawable.img_text_pause_v7)
                                        if (item.isFavorite()) {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_wave_ed_v7)
                                                .into(recipientFrame)
                                        } else {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_wave_v7)
                                                .into(recipientFrame)
                                        }
                                    },
                                    {
                                        recipientPlayButton.stop()
                                        recipientPlayButton.setImageResource(R.drawable.img_text_play_v7)
                                        if (item.isFavorite()) {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_ed_v7)
                                                .into(recipientFrame)
                                        } else {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_v7)
                                                .into(recipientFrame)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }

                // Failure collapses the target and shows the placeholder source with its icon, as
                // status 0 does, but with the reload prompt in place of the loader.
                2 -> {
                    binding.voiceLayout.run {
                        targetText.layoutParams.height = 0
                        sourceText.text = "语音"
                        sourceText.setCompoundDrawables(
                            null,
                            null,
                            playDrawable,
                            null
                        )
                        translateStateText.text = "翻译失败,请点击"
                        translateResultGroup.visibility = View.GONE
                        translateStateText.visibility = View.VISIBLE
                        stateIcon.visibility = View.VISIBLE
                        reloadText.visibility = View.VISIBLE
                        transLoading.visibility = View.GONE
                        // Assigning flags replaces the whole flag set and drops anti-aliasing, so
                        // the next line turns it back on. The text and document failure branches
                        // repeat this pair for the same reason.
                        reloadText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                        reloadText.paint.isAntiAlias = true
                    }
                }
            }
        }
    }

    /**
     * Source is parsed as TextBean JSON. man 1 is a translation result, laid out by
     * textBean.status. man 0 is the typed input, shown alone in translatedText with the result
     * parts hidden.
     */
    private fun bindText(binding: ChatItemBinding, data: Translate7) {
        binding.imageFileLayout.root.visibility = View.GONE
        binding.multiLayout.root.visibility = View.GONE
        binding.singleTextLayout.root.visibility = View.GONE
        binding.multiTextLayout.root.visibility = View.GONE
        binding.imageLayout.root.visibility = View.GONE
        binding.voiceLayout.root.visibility = View.GONE
        binding.textLayout.root.visibility = View.VISIBLE
        val textBean = gson().fromJson(data.source, TextBean::class.java)
        binding.textLayout.run {
            // Reset first because the status 2 branch collapses this view to height 0, and the
            // holder may be reused.
            translatedText.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Result bubbles give translatedText a fixed 260 dp width; the man 0 branch switches
            // it back to wrap content.
            if (data.man == 1) {
                successView.visibility = View.VISIBLE
                translateResultGroup.visibility = View.VISIBLE
                textTip.visibility = View.VISIBLE
                sourceText.visibility = View.VISIBLE
                // Here translatedText holds textBean.text and sourceText holds textBean.source,
                // while the man 0 branch puts source into translatedText.
                translatedText.text = textBean.text
                sourceText.text = textBean.source
                translatedText.layoutParams.width = dpToPx(260)
                // Status 1 shows languages, the favourite frame, copy, item tap and playback.
                // Status 2 collapses the result and shows the reload prompt. Other status values
                // get only the shared setup above.
                when (textBean.status) {
                    1 -> {
                        translatedText.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        fromLangText.text = data.fromLangStr
                        toLangText.text = data.toLangStr
                        translateStateText.visibility = View.GONE
                        stateIcon.visibility = View.GONE
                        reloadText.visibility = View.GONE
                        translateResultGroup.visibility = View.VISIBLE
                        // The initial frame follows the favourite flag. The click handler below
                        // shows the opposite frame before reporting the toggle.
                        if (data.isFavorite()) {
                            Glide.with(Utils.getApp())
                                .load(R.drawable.img_text_frame_ed_v7).into(frameImage)
                        } else {
                            Glide.with(Utils.getApp())
                                .load(R.drawable.img_text_frame_v7).into(frameImage)
                        }
                        frameImage.setOnClickListener {
                            if (!data.isFavorite()) {
                                Glide.with(Utils.getApp())
                                    .load(R.drawable.img_text_frame_ed_v7).into(frameImage)
                            } else {
                                Glide.with(Utils.getApp())
                                    .load(R.drawable.img_text_frame_v7).into(frameImage)
                            }
                            listener?.onFavoriteToggle(data)
                        }
                        copyButton.setOnClickListener {
                            listener?.onCopyText(textBean.text)
                        }
                        itemArea.setOnClickListener {
                            listener?.onItemClick(data)
                        }
                        // Same toggle as the recipient voice button: the button's own playing
                        // state decides between stop and speak, and the two lambdas set the icon
                        // and wave frame by the favourite flag.
                        playButton.setOnClickListener {
                            val text = textBean.text
                            if (playButton.isPlaying()) {
                                playButton.stop()
                                playButton.setImageResource(R.drawable.img_text_play_v7)
                                AudioPlayer.stop()
                            } else {
                                speakTranslationWithText(
                                    data,
                                    text,
                                    {
                                        playButton.play()
                                        playButton.setImageResource(R.drawable.img_text_pause_v7)
                                        if (data.isFavorite()) {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_wave_ed_v7)
                                                .into(frameImage)
                                        } else {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_wave_v7)
                                                .into(frameImage)
                                        }
                                    },
                                    {
                                        playButton.stop()
                                        playButton.setImageResource(R.drawable.img_text_play_v7)
                                        if (data.isFavorite()) {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_ed_v7)
                                                .into(frameImage)
                                        } else {
                                            Glide.with(Utils.getApp())
                                                .load(R.drawable.img_text_frame_v7)
                                                .into(frameImage)
                                        }
                                    }
                                )
                            }
                        }
                    }

                    2 -> {
                        // Height 0 hides the result text while the view stays in place. The reset
                        // at the top of this method restores it on the next bind.
                        translatedText.layoutParams.height = 0
                        translateResultGroup.visibility = View.GONE
                        translateStateText.text = "翻译失败,请点击"
                        translateStateText.visibility = View.VISIBLE
                        stateIcon.visibility = View.VISIBLE
                        reloadText.visibility = View.VISIBLE
                        reloadText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                        reloadText.paint.isAntiAlias = true
                        // Only the failed state hooks reloadText, and it reports the item for
                        // reloading.
                        reloadText.setOnClickListener { listener?.onReload(data) }
                    }
                }
            } else if (data.man == 0) {
                // The typed input: only translatedText is shown, holding the source, and it wraps
                // its content instead of using the fixed result width.
                textTip.visibility = View.GONE
                sourceText.visibility = View.GONE
                translatedText.text = textBean.source
                translateResultGroup.visibility = View.GONE
                successView.visibility = View.GONE
                translatedText.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * Source is parsed as a JSON array of ImageBean and shown as a horizontal strip. man 0 shows
     * how many images were sent. man 1 sums up the per-image statuses into a progress, success or
     * failure view. The root width starts as wrap content and may be narrowed to 240 dp.
     */
    private fun bindMultiple(binding: ChatItemBinding, data: Translate7) {
        binding.multiLayout.root.visibility = View.VISIBLE
        binding.imageFileLayout.root.visibility = View.GONE
        binding.imageLayout.root.visibility = View.GONE
        binding.textLayout.root.visibility = View.GONE
        binding.singleTextLayout.root.visibility = View.GONE
        binding.multiTextLayout.root.visibility = View.GONE
        binding.voiceLayout.root.visibility = View.GONE
        // These params are changed across the branches and only applied by the reassignment at the
        // end of the method.
        val lp = binding.multiLayout.root.layoutParams as ConstraintLayout.LayoutParams
        // Reset on every bind so a 240 dp width from the failure branch does not stay on a reused
        // holder.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        val beans =
            gson().fromJson<ArrayList<ImageBean>>(
                data.source,
                MultipleBeanListToken().type
            )
        // A new strip adapter and layout manager are created on every bind. A tap reports the
        // whole beans list with the tapped position.
        val adapter = SourceListAdapter(object : SourceListAdapter.OnPositionClickListener {
            override fun onPositionClick(position: Int) {
                listener?.onBeanClick(beans, position)
            }
        })
        binding.multiLayout.recyclerList.layoutManager =
            LinearLayoutManager(Utils.getApp(), RecyclerView.HORIZONTAL, false)
        binding.multiLayout.recyclerList.adapter = adapter
        adapter.setData(beans)
        // man values other than 0 and 1 skip both branches, so only the strip and the width reset
        // apply.
        when (data.man) {
            0 -> {
                binding.multiLayout.multiSuccessView.visibility = View.GONE
                binding.multiLayout.multiProgressView.visibility = View.GONE
                binding.multiLayout.multiFailView.visibility = View.GONE
                binding.multiLayout.multiSendCount.visibility = View.VISIBLE
                // multi_send_count is formatted with the image count, for example 3 for a
                // three-image message.
                binding.multiLayout.multiSendCount.text =
                    String.format(
                        Utils.getApp().resources.getString(R.string.multi_send_count),
                        beans.size
                    )
            }

            1 -> {
                binding.multiLayout.multiSendCount.visibility = View.GONE
                // This counts beans whose status is 1. When it equals the list
                // size, the success view is shown. Beans with status 0 set the pending flag
                // instead, and any other status adds to neither. Example: statuses [1, 2, 1] give
                // a count of 2 out of 3, so the fail view shows 3 − 2 = 1 in failText and "2, 3"
                // in the count text.
                var successCount = 0
                var hasPending = false
                for (bean in beans) {
                    when (bean.status) {
                        0 -> hasPending = true
                        1 -> successCount++
                    }
                }
                when {
                    // Pending is checked before success and failure, so one status-0 bean shows
                    // the progress view even if others already failed. For example, statuses [1,
                    // 0, 2] show progress with 1 of 3. An empty list skips pending and matches 0
                    // == 0, so it shows the success view.
                    hasPending -> {
                        binding.multiLayout.multiSuccessView.visibility = View.GONE
                        binding.multiLayout.multiProgressView.visibility = View.VISIBLE
                        binding.multiLayout.multiFailView.visibility = View.GONE
                        binding.multiLayout.multiCountText.text =
                            String.format(
                                Utils.getApp().resources.getString(R.string.multi_count),
                                successCount,
                                beans.size
                            )
                        binding.multiLayout.progressAnim.start()
                    }

                    successCount == beans.size -> {
                        binding.multiLayout.multiSuccessView.visibility = View.VISIBLE
                        binding.multiLayout.multiProgressView.visibility = View.GONE
                        binding.multiLayout.multiFailView.visibility = View.GONE
                        // Language labels are set only when every image succeeded.
                        binding.multiLayout.fromLangText.text = data.fromLangStr
                        binding.multiLayout.toLangText.text = data.toLangStr
                        binding.multiLayout.successCountText.text =
                            String.format(
                                Utils.getApp().resources.getString(R.string.multi_count),
                                successCount,
                                beans.size
                            )
                        // Each success action reports the whole record: edit to onDetailClick,
                        // retry to onRetry and share to onShare.
                        binding.multiLayout.editButton.setOnClickListener { listener?.onDetailClick(data) }
                        binding.multiLayout.retryButton.setOnClickListener { listener?.onRetry(data) }
                        binding.multiLayout.shareButton.setOnClickListener { listener?.onShare(data) }
                    }

                    else -> {
                        // Lists of one or two images get a fixed 240 dp width in the failure view,
                        // while longer lists keep wrap content.
                        if (beans.size <= 2) {
                            lp.width = ToastUtils.dp(240)
                        }
                        binding.multiLayout.multiSuccessView.visibility = View.GONE
                        binding.multiLayout.multiProgressView.visibility = View.GONE
                        binding.multiLayout.multiFailView.visibility = View.VISIBLE
                        binding.multiLayout.failText.text =
                            String.format(
                                Utils.getApp().resources.getString(R.string.multi_fail_text),
                                beans.size - successCount
                            )
                        binding.multiLayout.failCountText.text =
                            String.format(
                                Utils.getApp().resources.getString(R.string.multi_count),
                                successCount,
                                beans.size
                            )
                        // The delete button reports the record through onReload.
                        binding.multiLayout.deleteButton.setOnClickListener { listener?.onReload(data) }
                    }
                }
            }
        }
        // Reassigning the params applies the width chosen above.
        binding.multiLayout.root.layoutParams = lp
    }

    /**
     * man 0 treats source as a plain file path. man 1 parses it as ImageBean JSON and switches on
     * bean.status among the in-progress, translated and failed views.
     */
    private fun bindImageFile(binding: ChatItemBinding, data: Translate7) {
        binding.textLayout.root.visibility = View.GONE
        binding.multiLayout.root.visibility = View.GONE
        binding.singleTextLayout.root.visibility = View.GONE
        binding.multiTextLayout.root.visibility = View.GONE
        binding.imageFileLayout.root.visibility = View.VISIBLE
        binding.imageLayout.root.visibility = View.GONE
        binding.voiceLayout.root.visibility = View.GONE
        when (data.man) {
            0 -> {
                binding.imageFileLayout.run {
                    amplifyBox.visibility = View.GONE
                    imageProgressView.visibility = View.GONE
                    imageSuccessView.visibility = View.GONE
                    imageFailView.visibility = View.GONE
                    imageStatusView.visibility = View.GONE
                    // For the sender, source itself is the local file path, not JSON.
                    Glide.with(Utils.getApp())
                        .load(File(data.source))
                        .into(imageView)
                }
            }

            1 -> {
                // The try wraps the parse and the whole status switch, including view updates and
                // listener setup, so any exception thrown there is caught.
                try {
                    val bean = gson().fromJson(data.source, ImageBean::class.java)
                    when (bean.status) {
                        0 -> {
                            binding.imageFileLayout.run {
                                amplifyBox.visibility = View.GONE
                                imageProgressView.visibility = View.VISIBLE
                                imageSuccessView.visibility = View.GONE
                                imageFailView.visibility = View.GONE
                                imageStatusView.visibility = View.VISIBLE
                                imageStatusLoad.visibility = View.VISIBLE
                                imageStatusFail.visibility = View.GONE
                                // While translating and after a failure, the local bean.path is
                                // shown. Only status 1 loads bean.content.url.
                                Glide.with(Utils.getApp())
                                    .load(File(bean.path))
                                    .into(imageView)
                                progressAnim.start()
                                imageStatusLoad.start()
                            }
                        }

                        1 -> {
                            binding.imageFileLayout.run {
                                amplifyBox.visibility = View.VISIBLE
                                imageProgressView.visibility = View.GONE
                                imageSuccessView.visibility = View.VISIBLE
                                imageFailView.visibility = View.GONE
                                imageStatusView.visibility = View.GONE

                                // Language labels are filled only for a translated image.
                                fromLangText.text = data.fromLangStr
                                toLangText.text = data.toLangStr

                                Glide.with(Utils.getApp())
                                    .load(bean.content.url)
                                    .into(imageView)

                                // Wraps the single bean in a new list so the viewer callback gets
                                // the same shape as the multi-image strip, with index 0.
                                imageView.setOnClickListener {
                                    val list: ArrayList<ImageBean> = ArrayList()
                                    list.add(bean)
                                    listener?.onBeanClick(list, 0)
                                }
                                detailButton.setOnClickListener {
                                    listener?.onDetailClick(data)
                                }
                                retryButton.setOnClickListener {
                                    listener?.onRetry(data)
                                }
                                shareButton.setOnClickListener {
                                    listener?.onShare(data)
                                }
                            }
                        }

                        2 -> {
                            binding.imageFileLayout.run {
                                amplifyBox.visibility = View.GONE
                                imageProgressView.visibility = View.GONE
                                imageSuccessView.visibility = View.GONE
                                imageFailView.visibility = View.VISIBLE
                                imageStatusView.visibility = View.VISIBLE
                                imageStatusFail.visibility = View.VISIBLE
                                imageStatusLoad.visibility = View.GONE

                                Glide.with(Utils.getApp())
                                    .load(File(bean.path))
                                    .into(imageView)

                                // Failure offers only the delete button, which reports onReload.
                                deleteButton.setOnClickListener {
                                    listener?.onReload(data)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 数据解析失败时忽略
                }
            }
        }
    }

    /**
     * Source is parsed as DocBean JSON. The icon, name and size are set for both sides. man 0
     * stops there, and any other man value adds the translation state by docBean.status.
     */
    private fun bindDocument(binding: ChatItemBinding, data: Translate7) {
        binding.imageLayout.root.visibility = View.VISIBLE
        binding.imageFileLayout.root.visibility = View.GONE
        binding.singleTextLayout.root.visibility = View.GONE
        binding.multiLayout.root.visibility = View.GONE
        binding.multiTextLayout.root.visibility = View.GONE
        binding.textLayout.root.visibility = View.GONE
        binding.voiceLayout.root.visibility = View.GONE
        val docBean = gson().fromJson(data.source, DocBean::class.java)
        // docBean.icon is a key into supportedDocTypes(). An unknown key falls back to an empty
        // string, which iconRes then maps to a drawable.
        val icon =
            LanguageRepository.supportedDocTypes()[docBean.icon] ?: ""
        val iconRes =
            LanguageRepository.iconRes(icon)
        binding.imageLayout.imageView.setImageResource(iconRes)
        if (data.man == 0) {
            binding.imageLayout.run {
                imageSuccessView.visibility = View.GONE
                fileLoading.visibility = View.GONE
                imageName.text = docBean.name
                // byte2FitMemorySize formats docBean.size, a byte count, in the largest unit that
                // fits, with two decimals.
                imageSize.text = ConvertUtils.byte2FitMemorySize(docBean.size, 2)
            }
        } else {
            binding.imageLayout.run {
                imageSuccessView.visibility = View.VISIBLE
                imageName.text = docBean.name
                imageSize.text = ConvertUtils.byte2FitMemorySize(docBean.size, 2)
                // The reload tap is attached for every status, but only the failure branch makes
                // reloadText visible.
                reloadText.setOnClickListener { listener?.onReload(data) }
                // Both loaders are hidden first, and only status 0 shows them again, so a reused
                // holder does not keep them visible.
                fileLoading.visibility = View.GONE
                progressLoad.visibility = View.GONE
                when (docBean.status) {
                    0 -> {
                        fileLoading.visibility = View.VISIBLE
                        translateResultGroup.visibility = View.GONE
                        translateStateText.visibility = View.VISIBLE
                        progressLoad.visibility = View.VISIBLE
                        stateIcon.visibility = View.GONE
                        reloadText.visibility = View.GONE
                        translateStateText.text = "翻译中"
                        fileLoading.start()
                        progressLoad.start()
                    }

                    1 -> {
                        fromLangText.text = data.fromLangStr
                        toLangText.text = data.toLangStr
                        translateStateText.visibility = View.GONE
                        stateIcon.visibility = View.GONE
                        reloadText.visibility = View.GONE
                        translateResultGroup.visibility = View.VISIBLE
                        // Once translated, a tap on the whole root reports onDocumentTap and the
                        // fetch button reports onDocumentFetch, both with the parsed bean.
                        root.setOnClickListener { listener?.onDocumentTap(docBean) }
                        fetchButton.setOnClickListener {
                            listener?.onDocumentFetch(docBean)
                        }
                    }

                    2 -> {
                        translateResultGroup.visibility = View.GONE
                        translateStateText.text = "翻译失败,请点击"
                        translateStateText.visibility = View.VISIBLE
                        stateIcon.visibility = View.VISIBLE
                        reloadText.visibility = View.VISIBLE
                        reloadText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                        reloadText.paint.isAntiAlias = true
                    }
                }
            }
        }
    }

    /**
     * Source is a JSON array of ImageBean shown in a vertical list, and the content texts are
     * joined for copy and speech. The favourite frame and playback work as in bindSingleText.
     */
    private fun bindMultiText(binding: ChatItemBinding, data: Translate7) {
        binding.imageFileLayout.root.visibility = View.GONE
        binding.multiLayout.root.visibility = View.GONE
        binding.textLayout.root.visibility = View.GONE
        binding.singleTextLayout.root.visibility = View.GONE
        binding.multiTextLayout.root.visibility = View.VISIBLE
        binding.voiceLayout.root.visibility = View.GONE
        binding.imageLayout.root.visibility = View.GONE
        val beans =
            gson().fromJson<ArrayList<ImageBean>>(
                data.source,
                MultiTextBeanListToken().type
            )
        val adapter = ChatMultiTextAdapter()
        // Default vertical orientation, unlike the horizontal strip in bindMultiple.
        val layoutManager = LinearLayoutManager(Utils.getApp())
        binding.multiTextLayout.recyclerList.layoutManager = layoutManager
        binding.multiTextLayout.recyclerList.adapter = adapter
        adapter.setData(beans)
        // Each text is followed by two newlines, so the texts "a" and "b" give "a\n\nb\n\n",
        // trailing separator included. The copy and play taps both read this builder.
        val textBuilder = StringBuilder()
        beans.forEach {
            textBuilder.append(it.content.text).append("\n\n")
        }
        if (data.isFavorite()) {
            Glide.with(Utils.getApp())
                .load(R.drawable.img_text_frame_ed_v7).into(binding.multiTextLayout.frameImage)
        } else {
            Glide.with(Utils.getApp())
                .load(R.drawable.img_text_frame_v7).into(binding.multiTextLayout.frameImage)
        }
        binding.multiTextLayout.itemArea.setOnClickListener { listener?.onItemClick(data) }
        binding.multiTextLayout.copyButton.setOnClickListener {
            listener?.onCopyText(textBuilder.toString())
        }
        // Shows the opposite of the current favourite frame before reporting the toggle.
        binding.multiTextLayout.frameImage.setOnClickListener {
            if (!data.isFavorite()) {
                Glide.with(Utils.getApp())
                    .load(R.drawable.img_text_frame_ed_v7).into(binding.multiTextLayout.frameImage)
            } else {
                Glide.with(Utils.getApp())
                    .load(R.drawable.img_text_frame_v7).into(binding.multiTextLayout.frameImage)
            }
            listener?.onFavoriteToggle(data)
        }
        // Playback toggles on the button's own state. The lambdas set the playing or idle icon and
        // frame by the favourite flag at call time.
        binding.multiTextLayout.playButton.setOnClickListener {
            val text = textBuilder.toString()
            if (binding.multiTextLayout.playButton.isPlaying()) {
                binding.multiTextLayout.playButton.stop()
                binding.multiTextLayout.playButton.setImageResource(R.drawable.img_text_play_v7)
                AudioPlayer.stop()
            } else {
                speakTranslationWithText(data, text, {
                    binding.multiTextLayout.playButton.play()
                    binding.multiTextLayout.playButton.setImageResource(R.drawable.img_text_pause_v7)
                    if (data.isFavorite()) {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_wave_ed_v7).into(binding.multiTextLayout.frameImage)
                    } else {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_wave_v7).into(binding.multiTextLayout.frameImage)
                    }
                }, {
                    binding.multiTextLayout.playButton.stop()
                    binding.multiTextLayout.playButton.setImageResource(R.drawable.img_text_play_v7)
                    if (data.isFavorite()) {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_ed_v7).into(binding.multiTextLayout.frameImage)
                    } else {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_v7).into(binding.multiTextLayout.frameImage)
                    }
                })
            }
        }
    }

    /**
     * Source is a single ImageBean JSON object whose content.text is shown, copied and spoken.
     */
    private fun bindSingleText(binding: ChatItemBinding, data: Translate7) {
        binding.imageFileLayout.root.visibility = View.GONE
        binding.multiLayout.root.visibility = View.GONE
        binding.imageLayout.root.visibility = View.GONE
        binding.textLayout.root.visibility = View.GONE
        binding.singleTextLayout.root.visibility = View.VISIBLE
        binding.multiTextLayout.root.visibility = View.GONE
        binding.voiceLayout.root.visibility = View.GONE
        val bean = gson().fromJson(data.source, ImageBean::class.java)
        binding.singleTextLayout.contentText.text = bean.content.text
        if (data.isFavorite()) {
            Glide.with(Utils.getApp())
                .load(R.drawable.img_text_frame_ed_v7).into(binding.singleTextLayout.frameImage)
        } else {
            Glide.with(Utils.getApp())
                .load(R.drawable.img_text_frame_v7).into(binding.singleTextLayout.frameImage)
        }
        binding.singleTextLayout.itemArea.setOnClickListener { listener?.onItemClick(data) }
        binding.singleTextLayout.copyButton.setOnClickListener {
            listener?.onCopyText(bean.content.text)
        }
        // Shows the opposite of the current favourite frame before reporting the toggle, as the
        // other text layouts do.
        binding.singleTextLayout.frameImage.setOnClickListener {
            if (!data.isFavorite()) {
                Glide.with(Utils.getApp())
                    .load(R.drawable.img_text_frame_ed_v7).into(binding.singleTextLayout.frameImage)
            } else {
                Glide.with(Utils.getApp())
                    .load(R.drawable.img_text_frame_v7).into(binding.singleTextLayout.frameImage)
            }
            listener?.onFavoriteToggle(data)
        }
        binding.singleTextLayout.playButton.setOnClickListener {
            val text = bean.content.text
            if (binding.singleTextLayout.playButton.isPlaying()) {
                binding.singleTextLayout.playButton.stop()
                binding.singleTextLayout.playButton.setImageResource(R.drawable.img_text_play_v7)
                AudioPlayer.stop()
            } else {
                speakTranslationWithText(data, text, {
                    binding.singleTextLayout.playButton.play()
                    binding.singleTextLayout.playButton.setImageResource(R.drawable.img_text_pause_v7)
                    if (data.isFavorite()) {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_wave_ed_v7).into(binding.singleTextLayout.frameImage)
                    } else {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_wave_v7).into(binding.singleTextLayout.frameImage)
                    }
                }, {
                    binding.singleTextLayout.playButton.stop()
                    binding.singleTextLayout.playButton.setImageResource(R.drawable.img_text_play_v7)
                    if (data.isFavorite()) {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_ed_v7).into(binding.singleTextLayout.frameImage)
                    } else {
                        Glide.with(Utils.getApp())
                            .load(R.drawable.img_text_frame_v7).into(binding.singleTextLayout.frameImage)
                    }
                })
            }
        }
    }

    /**
     * Player listener tied to one item binding: when playback stops, it puts the sender play icon
     * back.
     */
    class VoicePlayCallback(private val binding: ChatItemBinding) : AudioPlayer.PlayStateListener {
        override fun onPlayStopped() {
            binding.voiceLayout.senderPlayButton.setImageResource(R.drawable.ic_voice_play_v7)
        }
    }
}
