/*
 * Shows capture-mode rows whose labels are string resource IDs, marking the row at
 * selectedPosition as selected and keeping that row's root in selectedView. setItems replaces
 * every label and redraws all rows. setSelectedPosition only stores the index, so the highlight
 * and selectedView change only when rows are next bound. Each click is passed to the single
 * registered listener with the row's root view and its position.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemCaptureModeBinding
import com.tools.app.base.BaseViewHolderWithBinding

class CaptureModeAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemCaptureModeBinding>>() {
    /**
     * These are string resource IDs, not text, and each one is passed to setText.
     */
    private val labels = mutableListOf<Int>()
    private var listener: OnItemClickListener? = null

    // 用于记录当前选中的索引
    private var selectedPosition: Int = 0
    // 当前选中的 View，在 ViewHolder 绑定时赋值
    var selectedView: View? = null
        private set

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun getItemCount(): Int = labels.size

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemCaptureModeBinding>,
        position: Int
    ) {
        val labelRes = labels[position]
        val binding = holder.binding
        binding.label.setText(labelRes)

        // 设置选中状态
        binding.label.isSelected = position == selectedPosition
        if (position == selectedPosition) {
            // selectedView is set only when the selected row binds, and binding any other row
            // never clears it.
            selectedView = binding.root
        }


        binding.root.setOnClickListener {
            listener?.onItemClick(binding.root, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemCaptureModeBinding> {

        val binding = ItemCaptureModeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolderWithBinding(binding)
    }

    fun setItems(list: List<Int>) {
        this.labels.clear()
        this.labels.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }
}
