/*
 * A ScrollView that ignores touches starting in a top strip of a set height, so it scrolls only
 * for gestures that begin below that strip.
 */
package com.zenlenor.king.translator.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class NoTouchAreaScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private var noTouchAreaHeight = 0f

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // y is relative to this view, so with a height of 100f a touch at y 40 returns false and
        // is left unhandled, while y 120 scrolls as usual.
        return if (ev!!.y < noTouchAreaHeight) {
            false
        } else {
            super.onTouchEvent(ev)
        }
    }

    fun setNoTouchAreaHeight(noTouchAreaHeight: Float) {
        this.noTouchAreaHeight = noTouchAreaHeight
    }
}
