/*
 * Helpers for the home screen's history list, its action menu and its picture flow. They share no
 * state. The only threaded path is showImages, which compresses on the IO dispatcher and opens the
 * picture page only when at least one file comes out.
 */
package com.tools.app.ui

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.binding.MainFragmentBinding
import com.tools.app.base.BaseFragment
import com.tools.app.common.dp
import com.zenlenor.king.translator.ui.PicTranslatePage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.zibin.luban.Luban

/** Space under each row of the home history. */
class TranslateItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 10.dp converts ten density-independent pixels to pixels, so the gap scales with screen
        // density. Only the bottom is set, so the first row sits flush with the top.
        outRect.bottom = 10.dp
    }
}

/** Brings the newest history row into view when rows are inserted. */
class HistoryDataObserver(private val binding: MainFragmentBinding) : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        // Scrolls to position 0 whatever positionStart is, so the new row only comes into view if
        // the list keeps its newest record first.
        binding.recyclerView.scrollToPosition(0)
    }
}

interface OnActionMenuItemListener {
    fun onCapture()
    fun onSound()
    fun onImport()
}

/**
 * The size is read as sp, so it follows the user's font scale: 16f means 16sp.
 */
fun TextView.adjustTextSize(size: Float) = setTextSize(TypedValue.COMPLEX_UNIT_SP, size)

/** Compresses the picked images and opens the picture translation with them. */
fun BaseFragment.showImages(images: List<String>) {
    // The coroutine is tied to the fragment's lifecycle, so leaving the fragment cancels a
    // compression in progress.
    lifecycleScope.launch(Dispatchers.IO) {
        // Any exception from Luban becomes an empty list, so a failed compression opens nothing
        // rather than crashing.
        val compressed = runCatching { Luban.with(hostActivity).load(images).get() }.getOrNull() ?: emptyList()
        if (compressed.isNotEmpty()) {
            // Only the absolute paths of the compressed files are passed on, not the original
            // paths in images.
            PicTranslatePage.start(hostActivity, ArrayList(compressed.map { it.absolutePath }), null, null, "photo", null)
        }
    }
}
