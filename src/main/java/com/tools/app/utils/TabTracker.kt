/*
 * Every call forwards to KeyboardUtils, so keyboard behaviour is changed there.
 */
package com.tools.app.utils

import android.app.Activity
import android.view.View

/** Keeps the soft keyboard in step with the tab and input being used. */
object TabTracker {
    fun showKeyboard(view: View) = KeyboardUtils.showKeyboard(view)

    fun hideKeyboard(activity: Activity) = KeyboardUtils.hideKeyboard(activity)

    fun hideKeyboard(view: View) = KeyboardUtils.hideKeyboardFor(view)

    /** A tab switch leaves the input that had focus, so its keyboard goes. */
    fun track(activity: Activity) = hideKeyboard(activity)
}
