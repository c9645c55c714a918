/*
 * Shows and hides the soft keyboard through InputMethodManager, which is looked up from the view's
 * context on each call.
 */
package com.tools.app.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    private fun imm(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun showKeyboard(view: View) {
        // Focus comes first, since the input method shows for the focused view.
        view.requestFocus()
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboardFor(view: View) {
        imm(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboard(activity: Activity) {
        // With no focused view the decor view's window token is used, which still closes that
        // window's keyboard.
        hideKeyboardFor(activity.currentFocus ?: activity.window.decorView)
    }
}
