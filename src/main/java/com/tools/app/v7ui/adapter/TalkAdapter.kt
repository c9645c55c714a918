/*
 * Holds its own list of Chat rows: setList replaces it and addItems appends with a range insert.
 * Each row's gravity comes from the mode and the chat's direction. A flipped adapter rotates every
 * row by 180 degrees.
 */
package com.tools.app.v7ui.adapter

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTalkBinding
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.db.Chat

/**
 * The V7 conversation rows. Left/right puts each side's row on its own edge; top/bottom centres
 * them. A flipped adapter turns its rows round for the person across the table.
 */
class TalkAdapter(private val activity: Activity, private val mode: TalkMode, private val flipped: Boolean) :
    RecyclerView.Adapter<BaseViewHolderWithBinding<ItemTalkBinding>>() {

    val items = mutableListOf<Chat>()

    fun setList(list: List<Chat>) {
        // Copied first: the list handed in may be another adapter's items.
        val copy = list.toList()
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    fun addItems(list: List<Chat>) {
        val start = items.size
        items.addAll(list)
        // The range starts at the old size; for example, 5 rows plus 2 new ones inserts positions
        // 5 and 6.
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolderWithBinding(ItemTalkBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemTalkBinding>, position: Int) {
        val chat = items[position]
        holder.binding.source.text = chat.source
        holder.binding.target.text = chat.target
        // Top/bottom ignores direction. Otherwise direction 1 goes to the end edge and any other
        // value to the start edge.
        holder.binding.root.gravity = when {
            mode == TalkMode.TOP_BOTTOM -> Gravity.CENTER_HORIZONTAL
            chat.direction == 1 -> Gravity.END
            else -> Gravity.START
        }
        // Set on every bind because holders are recycled.
        holder.binding.root.rotation = if (flipped) 180f else 0f
    }
}
