/*
 * Always one row with nothing to bind, so notifying this adapter changes nothing. It only inflates
 * the greeting layout with the fragment's inflater.
 */
package com.tools.app.v7ui.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemWelcomeV7Binding
import com.tools.app.base.BaseViewHolderWithBinding

/** The greeting that opens the V7 feed: one row, before every other. */
class WelcomeAdapter(private val fragment: MainFragment7) : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemWelcomeV7Binding>>() {
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemWelcomeV7Binding> {
        // No listeners or data: the holder wraps the inflated binding as it is.
        return BaseViewHolderWithBinding(ItemWelcomeV7Binding.inflate(fragment.layoutInflater, parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemWelcomeV7Binding>, position: Int) {
        // The text comes from the layout.
    }
}
