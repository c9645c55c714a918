/*
 * Shows a list of labels, each given as a string resource id, with one position marked as
 * selected. onBindViewHolder sets each label's selected state from selectedPosition and records
 * the root view bound at that position, which getSelectedView returns. A click passes the row root
 * and the position it was bound at to the registered listener. setItems replaces the list and
 * redraws every row.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CameraModeItemBinding
import com.tools.app.base.BaseViewHolderWithBinding

class CameraModeAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<CameraModeItemBinding>>() {
    private val items = ArrayList<Int>()
    private var selectedPosition: Int = 0
    private var listener: OnItemClickListener? = null
    private var selectedView: View? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<CameraModeItemBinding>,
        position: Int
    ) {
        val item = items[position]
        holder.binding.apply {
            // Each item goes to the Int overload of setText, so the list holds string resource ids
            // rather than text.
            label.setText(item)
            label.isSelected = (position == selectedPosition)
            // selectedView stays null until the selected position is bound, and then holds the
            // root last bound there, until that root is rebound to another position.
            if (position == selectedPosition) {
                this@CameraModeAdapter.selectedView = this.root
            } else if (this@CameraModeAdapter.selectedView === this.root) {
                this@CameraModeAdapter.selectedView = null
            }
            root.setOnClickListener {
                listener?.onItemClick(root, position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<CameraModeItemBinding> {
        return BaseViewHolderWithBinding(CameraModeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    fun getSelectedView(): View? = selectedView

    fun setItems(list: List<Int>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Only stores the index; rows already on screen keep their selected state until they are bound
     * again, for example after setItems.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
