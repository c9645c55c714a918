/*
 * Renders translation pairs as rows with source and target text, and wires each row's expand,
 * speak and tap actions once, when the holder is created. The handlers look up the item at click
 * time through bindingAdapterPosition, so a recycled holder acts on the item it currently shows.
 * Binding only sets the texts and decides whether the speak button appears.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.canSpeakTranslate
import com.tools.app.common.speak
import app.binding.ItemText4Binding
import com.tools.app.db.Translate
import com.tools.app.ui.dialog.TextDialog
import com.xhroi.report.sdk.XHReportSdk

/**
 * List adapter whose updates are diffed through TranslateDiffCallback. The optional onItemTap receives the
 * tapped Translate.
 */
class HomeTextAdapter4(
    private val onItemTap: ((Translate) -> Unit)? = null,
) : androidx.recyclerview.widget.ListAdapter<Translate, BaseViewHolderWithBinding<ItemText4Binding>>(TranslateDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemText4Binding> {
        val holder =
            BaseViewHolderWithBinding(ItemText4Binding.inflate(LayoutInflater.from(parent.context), parent, false))
        // Expand button
        val binding = holder.binding
        binding.expand.setOnClickListener {
            // bindingAdapterPosition is negative (NO_POSITION) while the holder has no valid
            // position, such as during a pending removal, so the tap is ignored then.
            val pos = holder.bindingAdapterPosition
            val data: Translate? = if (pos >= 0) getItem(pos) else null
            if (data != null) {
                // The dialog shows the source, a blank line, then the target.
                TextDialog(binding.root.context, data.source + "\n\n" + data.target).show()
            }
        }
        // Speak text
        binding.toSpeak.setOnClickListener {
            // The event is reported before the position check, so it is counted even when the tap
            // is ignored.
            XHReportSdk.getInstance().onEvent("text_dia_play")
            val pos = holder.bindingAdapterPosition
            if (pos >= 0) {
                val data: Translate = getItem(pos)
                data.speak()
            }
        }
        binding.root.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos >= 0) onItemTap?.invoke(getItem(pos))
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemText4Binding>, position: Int) {
        val data = getItem(position)
        val binding = holder.binding
        binding.sourceText.setText(data.source)
        binding.targetText.setText(data.target)
        // GONE rather than INVISIBLE, so rows that cannot be spoken leave no space for the button.
        binding.toSpeak.setVisibility(if (data.canSpeakTranslate()) View.VISIBLE else View.GONE)
    }

}
