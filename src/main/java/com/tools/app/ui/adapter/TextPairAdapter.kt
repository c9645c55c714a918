/*
 * Shows a single row with one source text and one target text, and setTexts stores both strings
 * and redraws the row.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTextPairBinding
import com.tools.app.base.BaseViewHolderWithBinding

class TextPairAdapter: RecyclerView.Adapter<BaseViewHolderWithBinding<ItemTextPairBinding>>() {
    /**
     * Both strings start empty, so the row shows blank fields until setTexts is called.
     */
    private var sourceText: String = ""
    private var targetText: String = ""

    /**
     * There is always one row, even before any text has been set.
     */
    override fun getItemCount() = 1


    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemTextPairBinding>,
        position: Int
    ) {
        holder.binding.sourceText.setText(sourceText)
        holder.binding.targetText.setText(targetText)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemTextPairBinding> {
        val binding = ItemTextPairBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolderWithBinding(binding)
    }

    fun setTexts(source: String, target: String) {
        this.sourceText = source
        this.targetText = target

        // The whole list is refreshed because the single row may already be bound with the old
        // strings.
        notifyDataSetChanged()
    }
}
