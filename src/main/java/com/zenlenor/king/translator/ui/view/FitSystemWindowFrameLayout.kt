/*
 * A FrameLayout that gives each child the insets it received itself, instead of letting one child
 * consume them for the rest, and asks for a new inset pass whenever a child is added.
 */
package com.zenlenor.king.translator.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

class FitSystemWindowFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        ViewCompat.requestApplyInsets(child)
    }

    // Every child receives the original insets
    override fun dispatchApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        var newInsets = super.dispatchApplyWindowInsets(insets)
        // Each child gets the untouched input insets; the value returned is the last child's
        // result, or the result from super when there are no children or the insets are null or
        // consumed.
        if (insets != null && !insets.isConsumed) {
            for (i in 0 until childCount) {
                newInsets = getChildAt(i).dispatchApplyWindowInsets(insets)
            }
        }
        return newInsets
    }
}
