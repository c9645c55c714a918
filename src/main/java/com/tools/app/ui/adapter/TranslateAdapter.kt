/*
 * Shows Translate entries as rows with source and target text, using ListAdapter so
 * TranslateDiffCallback compares each submitted list with the previous one and only changed rows
 * are rebound. A play button appears only for entries where canSpeakTranslate is true. The play
 * and row listeners are set once per holder and look up their item through bindingAdapterPosition
 * at tap time, which keeps them correct as rows move between lists. Row taps go to onItemTap when
 * one was given.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.binding.TranslateItemBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.canSpeakTranslate
import com.tools.app.common.speak
import com.tools.app.db.Translate

class TranslateAdapter(private val onItemTap: ((item: Translate) -> Unit)?) : ListAdapter<Translate, BaseViewHolderWithBinding<TranslateItemBinding>>(TranslateDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<TranslateItemBinding> {
        val holder = BaseViewHolderWithBinding(TranslateItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // Play button: report the tap, then read the translation aloud
        holder.binding.toSpeak.setOnClickListener {
            // Reported before the position check, so a tap on a holder with no position still
            // counts as an event although nothing is spoken.
            FunReportSdk.getInstance().reportEvent("text_dia_play")

            val index = holder.bindingAdapterPosition
            if (index >= 0) {
                val item = getItem(index)
                item.speak()
            }
        }
        holder.binding.root.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index >= 0) {
                // With a null onItemTap the tap is ignored.
                onItemTap?.let { it(getItem(index)) }
            }
        }
        return holder
    }

    override fun onBindViewHolder(vh: BaseViewHolderWithBinding<TranslateItemBinding>, position: Int) {
        val translate = getItem(position)

        val binding = vh.binding
        binding.source.text = translate.source
        binding.target.text = translate.target
        // Both cases are set on every bind because holders are reused; GONE also drops the button
        // from the row's layout.
        binding.toSpeak.visibility = if (translate.canSpeakTranslate()) View.VISIBLE else View.GONE
    }
}
