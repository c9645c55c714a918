/*
 * Shows phrase groups as rows with a category label and an icon, and hands the tapped PhraseGroup
 * to the optional itemClick callback. The click listener is set once per holder when it is created
 * and finds its group through the holder's current bindingAdapterPosition at tap time, so it still
 * picks the right group after setGroups replaces the list and rows are rebound. setGroups copies
 * the list and redraws every row.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhraseGroupItemBinding
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.loadImage
import com.tools.app.db.PhraseGroup

class PhraseGroupAdapter(private val itemClick: ((item: PhraseGroup) -> Unit)? = null) : RecyclerView.Adapter<BaseViewHolderWithBinding<PhraseGroupItemBinding>>() {
    private val groups: MutableList<PhraseGroup> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<PhraseGroupItemBinding> {
        val binding = PhraseGroupItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder = BaseViewHolderWithBinding(binding)

        holder.itemView.setOnClickListener fn@{
            val index = holder.bindingAdapterPosition
            // bindingAdapterPosition is NO_POSITION (-1) while the holder has no adapter position,
            // and this check keeps groups from being indexed with -1.
            if (index < 0) return@fn
            if (itemClick != null) itemClick(groups[index])
        }
        return holder
    }

    override fun onBindViewHolder(vh: BaseViewHolderWithBinding<PhraseGroupItemBinding>, position: Int) {
        val group = groups[position]

        val binding = vh.binding
        binding.category.text = group.category

        // Groups without their own icon fall back to the default cell image
        if (group.icon.isNullOrEmpty()) {
            binding.icon.setImageResource(R.drawable.favorite_cell)
        } else {
            binding.icon.loadImage(group.icon)
        }
    }

    override fun getItemCount(): Int = groups.size

    fun setGroups(list: List<PhraseGroup>) {
        groups.clear()
        groups.addAll(list)
        this.notifyDataSetChanged()
    }
}
