/*
 * Lists phrase records, showing source and phraseTarget, with a play button that speaks
 * phraseTarget. The click listener is attached once per holder and looks up its record when
 * tapped. setItems replaces the list and redraws every row.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhraseItemBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.speakTranslationWithText
import com.tools.app.db.Translate7

internal class Phrase7Adapter : RecyclerView.Adapter<BaseViewHolderWithBinding<PhraseItemBinding>>() {
    private val translates = mutableListOf<Translate7>()

    override fun getItemCount(): Int {
        return translates.size
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<PhraseItemBinding>, position: Int) {
        translates[position].let { item ->
            holder.binding.run {
                sourceText.text = item.source
                targetText.text = item.phraseTarget
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<PhraseItemBinding> {
        val holder = BaseViewHolderWithBinding(
            PhraseItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
        // Set at creation rather than in onBindViewHolder, so each holder gets a single listener
        // that resolves its record from the holder's current position.
        holder.binding.playButton.setOnClickListener { onPlayClicked(holder, this@Phrase7Adapter, it) }
        return holder
    }

    private fun onPlayClicked(
        holder: BaseViewHolderWithBinding<PhraseItemBinding>,
        adapter: Phrase7Adapter,
        view: View
    ) {
        // The event is reported before the position check, so it is sent even for taps that play
        // nothing.
        FunReportSdk.getInstance().reportEvent("text_dia_play")
        val bindingAdapterPosition = holder.bindingAdapterPosition
        // A holder that is no longer bound reports NO_POSITION (-1), and returning avoids indexing
        // the list with it.
        if (bindingAdapterPosition < 0) return
        val item = adapter.translates[bindingAdapterPosition]
        // The first lambda starts the speak animation on this holder's button, and the second
        // cancels it and restores the play icon.
        speakTranslationWithText(item, item.phraseTarget, {
            holder.binding.playButton.setAnimation("speak_v7.json")
            holder.binding.playButton.playAnimation()
        }, {
            holder.binding.playButton.cancelAnimation()
            holder.binding.playButton.setImageResource(R.drawable.img_text_play_v7)
        })
    }

    fun setItems(list: List<Translate7>) {
        translates.clear()
        translates += list
        // Rebinds every row, with no diffing.
        notifyDataSetChanged()
    }
}
