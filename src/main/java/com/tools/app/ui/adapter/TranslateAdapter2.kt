/*
 * Lists saved translations as source and target rows. setItems copies the given list into the
 * adapter's own list and redraws every row. Tapping a row opens the translate page for that
 * record.
 */
package com.tools.app.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTranslateBinding
import com.zenlenor.king.translator.ui.TranslatePage
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.db.Translate

class TranslateAdapter2 : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemTranslateBinding>>() {
    /**
     * The adapter keeps its own list, so later changes to a list passed to setItems are not shown
     * until setItems is called again.
     */
    private val items = mutableListOf<Translate>()

    private fun handleItemClick(item: Translate,  view:View) {
        // Only records with a positive id open the page, and for an id of zero or below the tap
        // does nothing.
        if (item.id > 0) {
            TranslatePage.startWithTranslate(view.context, item)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemTranslateBinding>,
        position: Int
    ) {
        val item = items[position]
        holder.binding.sourceText.text = item.source
        holder.binding.targetText.text = item.target

        holder.itemView.setOnClickListener { view->
            handleItemClick(item, view)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemTranslateBinding> {
        val binding = ItemTranslateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolderWithBinding(binding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(value: List<Translate>) {
        items.clear()
        items.addAll(value)
        notifyDataSetChanged()
    }
}
