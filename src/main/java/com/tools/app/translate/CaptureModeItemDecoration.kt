/*
 * Sets each label's horizontal offsets from the label's natural width and the list's width.
 */
package com.tools.app.translate

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the capture-mode labels and pads both ends by half the list's width, so that the snap
 * helper can centre the first and the last label too.
 */
class CaptureModeItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // 12 dp in pixels: at density 3 this is 36, split as 18 on each side between labels.
        val space = (12 * view.resources.displayMetrics.density).toInt()
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // A 200 px label in a 1080 px list gets 440 px at an end, which puts its centre at the
        // list's centre.
        val edge = (parent.width - view.measuredWidth) / 2
        outRect.left = if (position == 0) edge else space / 2
        outRect.right = if (position == state.itemCount - 1) edge else space / 2
    }
}
