package com.tools.app.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the open activities, so that all of them can be closed at once. */
object ActivityStackCallbacks : Application.ActivityLifecycleCallbacks {

    private val stack = mutableListOf<Activity>()

    val tracker get() = this

    fun clearStack() {
        stack.toList().forEach { it.finish() }
        stack.clear()
    }

    fun reset() = clearStack()

    fun clear() = clearStack()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        stack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        stack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
