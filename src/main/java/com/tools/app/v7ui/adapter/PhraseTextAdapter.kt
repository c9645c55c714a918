/*
 * Lists saved translation records as source and target text pairs, with language names and a speak
 * button. Each record's type decides how its JSON source is parsed with gson. onBindViewHolder and
 * the speak button's click handler each repeat this per-type parsing, so a new type has to be
 * added in both places. ListAdapter compares submitted lists with PhraseDiffCallback, matching
 * records by id and rebinding those that compare unequal.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import app.binding.PhraseTextItemBinding
import com.`fun`.report.sdk.FunReportSdk
import com.google.gson.reflect.TypeToken
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.canSpeakTranslate7
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.gson
import com.tools.app.common.speakTranslationWithText
import com.tools.app.db.Translate7

class PhraseTextAdapter(
    private val onItemTap: ((Translate7) -> Unit)? = null
) : ListAdapter<Translate7, BaseViewHolderWithBinding<PhraseTextItemBinding>>(PhraseDiffCallback()) {

    private var currentId: Int? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<PhraseTextItemBinding> {
        val holder = BaseViewHolderWithBinding(
            PhraseTextItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        // The handler is set once per holder and looks up the item through bindingAdapterPosition
        // at click time, so a recycled holder speaks the record it currently shows.
        holder.binding.toSpeak.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("text_dia_play")
            holder.bindingAdapterPosition.let {
                // bindingAdapterPosition is negative when the holder is no longer bound to an
                // item, and then the click does nothing beyond the report event.
                if (it >= 0) {
                    val item = getItem(it)
                    // content is the target side of the record; an unknown type, a null parse for
                    // types 0 and 4, or a null result for type 6 gives an empty string.
                    val content = when (item.type) {
                        0 -> {
                            gson().fromJson(item.source, TextBean::class.java)?.text ?: ""
                        }

                        4 -> {
                            gson().fromJson(item.source, ImageBean::class.java)?.content?.targetText ?: ""
                        }

                        5 -> {
                            val list = gson().fromJson<ArrayList<ImageBean>>(
                                item.source,
                                object : TypeToken<ArrayList<ImageBean>>() {}.type
                            )
                            // Each image's target is followed by a blank line, so two images with
                            // targets A and B give A, a blank line, B, and a blank line.
                            val target = StringBuilder()
                            list.forEach { imageBean ->
                                target.append(imageBean.content.targetText)
                                target.append("\n\n")
                            }
                            target.toString()
                        }

                        6 -> {
                            gson().fromJson(item.source, VoiceBean::class.java).result?.target ?: ""
                        }

                        else -> ""
                    }
                    // Two callbacks are passed to speakTranslationWithText: the first starts the
                    // speaking animation, and the second stops it and restores the static play
                    // icon.
                    speakTranslationWithText(item, content, {
                        holder.binding.toSpeak.setAnimation("speak_v7.json")
                        holder.binding.toSpeak.playAnimation()
                    }, {
                        holder.binding.toSpeak.cancelAnimation()
                        holder.binding.toSpeak.setImageResource(R.drawable.img_text_play_v7)
                    })
                }
            }
        }
        return holder
    }


    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<PhraseTextItemBinding>,
        position: Int
    ) {
        val item = getItem(position)
        holder.binding.apply {
            // 设置源文与译文
            when (item.type) {
                0 -> {
                    // For types 0 and 4 the text views are written only when parsing returns
                    // non-null; otherwise they keep the text this holder showed before.
                    gson().fromJson(item.source, TextBean::class.java)?.let {
                        sourceText.setText(it.source)
                        targetText.setText(it.text)
                    }
                }

                4 -> {
                    gson().fromJson(item.source, ImageBean::class.java)?.let {
                        sourceText.setText(it.content.sourceText)
                        targetText.setText(it.content.targetText)
                    }
                }

                5 -> {
                    val list = gson().fromJson<ArrayList<ImageBean>>(
                        item.source,
                        object : TypeToken<ArrayList<ImageBean>>() {}.type
                    )
                    val source = StringBuilder()
                    val target = StringBuilder()
                    // This uses the same blank-line joining as the speak handler, done for source
                    // and target together so both sides list the images in the same order.
                    list.forEach { imageBean ->
                        source.append(imageBean.content.sourceText)
                        source.append("\n\n")
                        target.append(imageBean.content.targetText)
                        target.append("\n\n")
                    }
                    sourceText.text = source.toString()
                    targetText.text = target.toString()
                }

                6 -> {
                    gson().fromJson(item.source, VoiceBean::class.java).result?.let {
                        sourceText.text = it.source
                        targetText.text = it.target
                    }
                }
            }
            fromLang.setText(cleanLanguageName(item.fromLang))
            toLang.setText(cleanLanguageName(item.toLang))
            // The speak button is hidden, not disabled, when canSpeakTranslate7 returns false for
            // this record.
            toSpeak.visibility = if (item.canSpeakTranslate7()) View.VISIBLE else View.GONE
        }
    }

    fun setCurrentId(id: Int?) {
        currentId = id
    }
}

/**
 * areItemsTheSame pairs old and new records by id, and areContentsTheSame uses Translate7's equals
 * to decide whether a matched row must be rebound.
 */
class PhraseDiffCallback : DiffUtil.ItemCallback<Translate7>() {
    override fun areItemsTheSame(oldItem: Translate7, newItem: Translate7): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Translate7, newItem: Translate7): Boolean = oldItem == newItem
}
