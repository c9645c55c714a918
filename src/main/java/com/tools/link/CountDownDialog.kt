/*
 * Fills both prices from Link, then runs a fifteen-minute countdown that starts when the dialog
 * shows and dismisses it on finish. Showing also stores STYLE_COUNT_DOWN as true in Link.prefs.
 * dismiss is overridden so that every way out (open, close or timeout) cancels the timer first.
 */
package com.tools.link

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.fenToYuan

/** The promotion link's offer with a count-down; opening the link closes it. */
class CountDownDialog(activity: Activity) : BaseDialog(activity) {
    private val timer: CountDownTimer

    init {
        setContentView(R.layout.link_count_down)
        findViewById<TextView>(R.id.link_price).text = "¥" + Link.price.fenToYuan
        findViewById<TextView>(R.id.link_original_price).text = "¥" + Link.originalPrice.fenToYuan
        val countDown = findViewById<TextView>(R.id.link_count_down)
        // Ticks once a second, starting from 900000 ms, which shows 15:00.
        timer = object : CountDownTimer(OFFER_MILLIS, 1000) {
            override fun onTick(left: Long) {
                // Shows the minutes and seconds left; for example, 125000 ms left shows 02:05.
                countDown.text = "%02d:%02d".format(left / 60000, left / 1000 % 60)
            }

            override fun onFinish() {
                dismiss()
            }
        }
        findViewById<View>(R.id.link_open).setOnClickListener {
            // The link opens first, then the dialog closes and the timer stops.
            Link.openLink()
            dismiss()
        }
        findViewById<View>(R.id.link_close).setOnClickListener { dismiss() }
        setOnShowListener {
            Link.prefs.edit().putBoolean("STYLE_COUNT_DOWN", true).apply()
            timer.start()
        }
    }

    override fun dismiss() {
        // Cancelling also covers a dismiss from the dialog's own back or outside-touch handling,
        // so no tick runs after the dialog closes.
        timer.cancel()
        super.dismiss()
    }

    companion object {
        private const val OFFER_MILLIS = 15 * 60 * 1000L
    }
}
