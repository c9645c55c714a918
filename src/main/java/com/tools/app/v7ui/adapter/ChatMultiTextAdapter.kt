/*
 * Holds its own list of pictures. setData replaces that list wholesale and redraws every row, and
 * each row shows only the picture's content text.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemChatMultiTextV7Binding
import bean.ImageBean
import com.tools.app.base.BaseViewHolderWithBinding

/**
 * The texts read from a group of pictures, one block per picture, in the V7 chat.
 */
class ChatMultiTextAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemChatMultiTextV7Binding>>() {
    /**
     * setData copies into this list, so adding to or removing from the caller's list later does
     * not show until setData is called again.
     */
    private val items = ArrayList<ImageBean>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemChatMultiTextV7Binding> {
        return BaseViewHolderWithBinding(ItemChatMultiTextV7Binding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemChatMultiTextV7Binding>, position: Int) {
        holder.binding.contentText.text = items[position].content.text
    }

    fun setData(data: ArrayList<ImageBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
