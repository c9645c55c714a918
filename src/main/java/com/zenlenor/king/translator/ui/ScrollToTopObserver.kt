/*
 * Scrolls the history list to its first row whenever the observed adapter reports inserted items,
 * wherever the inserted range starts.
 */
package com.zenlenor.king.translator.ui

import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityTranslateBinding

class ScrollToTopObserver(private val binding: ActivityTranslateBinding) :
    RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        super.onItemRangeInserted(positionStart, itemCount)
        binding.historyList.scrollToPosition(0)
    }
}
