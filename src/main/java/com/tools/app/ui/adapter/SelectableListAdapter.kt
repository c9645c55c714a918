/*
 * Base for lists whose rows can be selected: it holds the items, a set of selected items and a
 * selection-mode flag, while subclasses create and bind the row views.
 */
package com.tools.app.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.tools.app.base.BaseViewHolderWithBinding

abstract class SelectableListAdapter<VB : ViewBinding, T> :
    RecyclerView.Adapter<BaseViewHolderWithBinding<VB>>() {
    private val items = mutableListOf<T>()
    /**
     * Being a set, selecting the same item twice keeps one entry; membership follows the items'
     * equals.
     */
    private val selectedItems = mutableSetOf<T>()
    private var selectionMode = false
    private var selectionListener: ((Set<T>) -> Unit)? = null

    fun getItem(pos: Int) = items[pos]

    override fun getItemCount(): Int = items.size

    fun addItems(list: List<T>) {
        // New items are appended after the old ones: with 3 items and 2 added, rows 3 and 4 are
        // reported as inserted.
        val preSize = items.size
        items.addAll(list)
        notifyItemRangeInserted(preSize, list.size)
    }

    fun clearSelection() {
        selectedItems.clear()
        selectionListener?.invoke(selectedItems)
    }

    /**
     * Returns the live list, not a copy, so edits made through it are not reported to the
     * RecyclerView.
     */
    fun getItems(): MutableList<T> = items

    fun getSelectionListener(): ((Set<T>) -> Unit)? = selectionListener

    fun getSelectedItems(): MutableSet<T> {
        return selectedItems
    }

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    fun selectItem(data: T) {
        selectedItems.add(data)
        notifyDataSetChanged()
    }

    open fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectionMode(select: Boolean) {
        this.selectionMode = select
        notifyDataSetChanged()
    }

}
