package com.tools.app.common

import android.os.SystemClock
import android.view.View
import com.tools.app.R

/**
 * True when this view was clicked less than [interval] ms before; otherwise the click is noted on
 * the view and false is returned.
 */
fun View.isFastClick(interval: Long): Boolean {
    val now = SystemClock.elapsedRealtime()
    val last = getTag(R.id.last_click_time) as? Long
    if (last != null && now - last < interval) return true
    setTag(R.id.last_click_time, now)
    return false
}

fun setOnLongClickListeners(vararg views: View, listener: (View) -> Boolean) {
    views.forEach { it.setOnLongClickListener(listener) }
}
