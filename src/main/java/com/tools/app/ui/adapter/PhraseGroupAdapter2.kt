/*
 * Lists phrase groups with their category, an entry count read from the database and a check mark.
 * Tapping a row adds it to or removes it from the selection kept by SelectableListAdapter. The
 * click itself swaps the icon and calls the selection listener, so no rebind is requested.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ItemPhraseGroupBinding
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup

class PhraseGroupAdapter2() : SelectableListAdapter<ItemPhraseGroupBinding, PhraseGroup>() {
    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemPhraseGroupBinding>,
        position: Int
    ) {
        val item = getItem(position)
        val binding = holder.binding

        binding.categoryText.text = item.category

        // The count is queried again on every bind, including when a row scrolls back into view.
        val itemCount = AppDatabase.getInstance().translate7Dao().countByGroup(item.id)
        binding.countText.text = "${itemCount}个词条"


        if (getSelectedItems().contains(item)) {
            binding.checkImage.setImageResource(R.drawable.check_yes)
        } else {
            binding.checkImage.setImageResource(R.drawable.check_no)
        }

        binding.root.setOnClickListener {
            if (getSelectedItems().contains(item)) {
                getSelectedItems().remove(item)
                binding.checkImage.setImageResource(R.drawable.check_no)
            }else {
                getSelectedItems().add(item)
                binding.checkImage.setImageResource(R.drawable.check_yes)

            }

            // The listener gets the selection after the toggle, even when removing the item has
            // left the selection empty.
            getSelectionListener()?.invoke(getSelectedItems())
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemPhraseGroupBinding> {
        val binding = ItemPhraseGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolderWithBinding(binding)
    }

}
