package com.tools.app

import android.app.Activity
import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.WeakHashMap

/**
 * One countdown per page: starting another replaces the page's running one, and a page's
 * countdown stops when the page is destroyed.
 */
object CountDownManager {
    private val timers = WeakHashMap<Activity, CountDownTimer>()

    fun start(activity: Activity, total: Long, interval: Long, onTick: (Long) -> Unit, onFinish: () -> Unit) {
        timers.remove(activity)?.cancel()
        val timer = object : CountDownTimer(total, interval) {
            override fun onTick(millisUntilFinished: Long) = onTick(millisUntilFinished)

            override fun onFinish() {
                timers.remove(activity)
                onFinish()
            }
        }
        timers[activity] = timer
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) timers.remove(activity)?.cancel()
            })
        }
        timer.start()
    }
}
