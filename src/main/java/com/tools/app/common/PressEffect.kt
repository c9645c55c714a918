/*
 * Gives a view press feedback from its touch listener by dropping its alpha on down and restoring
 * it on up or cancel. Returning false leaves the event to the view, so clicks still fire; it
 * replaces any earlier touch listener.
 */
package com.tools.app.common

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** The view fades to pressedAlpha while it is held down; the touch still reaches its click. */
@SuppressLint("ClickableViewAccessibility")
fun View.applyPressEffect(pressedAlpha: Float) {
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = pressedAlpha
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        false
    }
}
