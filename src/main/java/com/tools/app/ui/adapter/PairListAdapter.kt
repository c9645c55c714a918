/*
 * Shows rows of source and target strings, adding one pair at a time to the end of the list. Each
 * row shows the pair's first value as the source text and its second value as the target text.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemPairBinding
import com.tools.app.base.BaseViewHolderWithBinding
import java.util.LinkedList

class PairListAdapter: RecyclerView.Adapter<BaseViewHolderWithBinding<ItemPairBinding>>() {
    private val pairs = LinkedList<Pair<String, String>>()

    override fun getItemCount(): Int {
        return pairs.size
    }

    fun addPair(pair: Pair<String, String>) {
        val index = pairs.size
        this.pairs.add(pair)
        // The new pair goes in at the old size, so only that one row is reported as inserted. For
        // example, with 3 pairs already shown, the new pair becomes row 3.
        notifyItemRangeInserted(index, 1)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemPairBinding>,
        position: Int
    ) {
        val pair = pairs[position]
        holder.binding.sourceText.setText(pair.first)
        holder.binding.targetText.setText(pair.second)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemPairBinding> {
        val binding = ItemPairBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolderWithBinding(binding)
    }
}
