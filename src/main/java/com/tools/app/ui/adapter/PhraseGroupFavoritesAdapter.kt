/*
 * Shows favourite phrase groups with a category label and an icon, and hands the tapped
 * PhraseGroup to the optional itemClick callback. Clicks resolve the group from the holder's
 * bindingAdapterPosition at tap time, so a click listener set once per holder survives list
 * replacement. For groups without an icon, the fallback image is chosen by comparing
 * getSkinStyle() with getStyleV7(), a check made on each bind, so a skin change shows only on rows
 * bound after it.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhraseGroupFavItemBinding
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.getSkinStyle
import com.tools.app.common.getStyleV7
import com.tools.app.common.loadImage
import com.tools.app.db.PhraseGroup

class PhraseGroupFavoritesAdapter(private val itemClick: ((item: PhraseGroup) -> Unit)? = null) : RecyclerView.Adapter<BaseViewHolderWithBinding<PhraseGroupFavItemBinding>>() {
    private val groups: MutableList<PhraseGroup> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<PhraseGroupFavItemBinding> {
        val binding = PhraseGroupFavItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder = BaseViewHolderWithBinding(binding)

        holder.itemView.setOnClickListener fn@{
            val index = holder.bindingAdapterPosition
            // Taps on a holder whose position is NO_POSITION (-1) are dropped instead of reading
            // groups[-1].
            if (index < 0) return@fn
            if (itemClick != null) itemClick(groups[index])
        }
        return holder
    }

    override fun onBindViewHolder(vh: BaseViewHolderWithBinding<PhraseGroupFavItemBinding>, position: Int) {
        val group = groups[position]

        val binding = vh.binding
        binding.category.text = group.category

        // Without an own icon, the fallback image depends on the current skin style
        if (!group.icon.isNullOrEmpty()) {
            // A group's own icon wins whatever the skin; only groups with a null or empty icon
            // reach the skin check.
            binding.icon.loadImage(group.icon)
        } else if (getSkinStyle() == getStyleV7()) {
            binding.icon.setImageResource(R.drawable.ic_phrase_favorites)
        } else {
            binding.icon.setImageResource(R.drawable.favorite_cell)
        }
    }

    override fun getItemCount(): Int = groups.size

    fun setGroups(list: List<PhraseGroup>) {
        groups.clear()
        groups.addAll(list)
        this.notifyDataSetChanged()
    }
}
