/*
 * Shows phrase groups as rows with a name, an entry count and a check icon, using the selection
 * set kept by BaseAdapter. Tapping a row toggles its group in that set and swaps the icon in place
 * without a rebind. It then passes the whole set to the selection listener, if one is registered.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import app.binding.ItemFavoriteFolderBinding
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup

class FavoriteFolderAdapter : BaseAdapter<ItemFavoriteFolderBinding, PhraseGroup>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemFavoriteFolderBinding> {
        return BaseViewHolderWithBinding(
            ItemFavoriteFolderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemFavoriteFolderBinding>, position: Int) {
        val group = getItems()[position]
        val binding = holder.binding
        binding.nameText.setText(group.category)
        // The count is queried from the database on each bind, so it shows the group's current
        // number of translations whenever the row is redrawn.
        val count = AppDatabase.getInstance().translateDao().countByGroup(group.id)
        binding.countText.setText("${count}个词条")
        // Membership depends on how PhraseGroup defines equality, since the selection is a set.
        if (getSelectedItems().contains(group)) {
            binding.checkIcon.setImageResource(R.drawable.check_yes)
        } else {
            binding.checkIcon.setImageResource(R.drawable.check_no)
        }
        binding.root.setOnClickListener {
            if (getSelectedItems().contains(group)) {
                getSelectedItems().remove(group)
                binding.checkIcon.setImageResource(R.drawable.check_no)
            } else {
                getSelectedItems().add(group)
                binding.checkIcon.setImageResource(R.drawable.check_yes)
            }
            // The listener receives the live selection set, not a snapshot.
            getSelectionListener()?.invoke(getSelectedItems())
        }
    }
}
