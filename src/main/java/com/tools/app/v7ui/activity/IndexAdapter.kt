/*
 * Always reports one row, whose four entries call straight back into MainFragment7 for each tap.
 * The row is inflated with the fragment's layoutInflater rather than the parent's context.
 */
package com.tools.app.v7ui.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemIndexV7Binding
import com.tools.app.base.BaseViewHolderWithBinding

/** The row of entries under the greeting: phrases, realtime, conversation and history. */
class IndexAdapter(private val fragment: MainFragment7) : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemIndexV7Binding>>() {
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemIndexV7Binding> {
        // The inflater comes from the fragment, so the row takes the fragment's context.
        val binding = ItemIndexV7Binding.inflate(fragment.layoutInflater, parent, false)
        binding.phraseEntry.setOnClickListener { fragment.onPhraseClick() }
        binding.realtimeEntry.setOnClickListener { fragment.onRealtimeClick() }
        binding.chatEntry.setOnClickListener { fragment.onChatClick() }
        binding.historyEntry.setOnClickListener { fragment.onHistoryClick() }
        return BaseViewHolderWithBinding(binding)
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemIndexV7Binding>, position: Int) {
        // The entries are wired once, when the row is made.
    }
}
