/*
 * Holds the item list and a selection set shared by subclasses, which supply the view holders and
 * the binding. setItems replaces the whole list and redraws everything, while appendItems adds to
 * the end and announces only the new range. Subclasses read and change the selection through the
 * getters and call the listener themselves.
 */
package com.tools.app.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.tools.app.base.BaseViewHolderWithBinding

abstract class BaseAdapter<VB : ViewBinding, T> : RecyclerView.Adapter<BaseViewHolderWithBinding<VB>>() {
    private val items = mutableListOf<T>()
    private val selectedItems = mutableSetOf<T>()
    private var selectMode = false
    private var selectionListener: ((Set<T>) -> Unit)? = null

    open fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T {
        return items[position]
    }

    /**
     * Returns the backing list itself, so changes made through it trigger no RecyclerView
     * notification; callers must notify on their own.
     */
    fun getItems(): MutableList<T> {
        return items
    }

    fun appendItems(list: List<T>) {
        val offset = items.size
        items.addAll(list)
        notifyItemRangeInserted(offset, list.size)
    }

    fun setSelectMode(select: Boolean) {
        this.selectMode = select
        notifyDataSetChanged()
    }

    fun getSelectedItems(): MutableSet<T> = selectedItems

    fun clearSelection() {
        selectedItems.clear()
        selectionListener?.invoke(selectedItems)
    }

    fun selectItem(data: T) {
        selectedItems.add(data)
        notifyDataSetChanged()
    }

    fun isSelectMode(): Boolean = selectMode

    fun getSelectionListener(): ((Set<T>) -> Unit)? = selectionListener

    override fun getItemCount(): Int {
        return items.size
    }
}
