package com.tools.app.base

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tools.app.R

/**
 * Base of the app's dialogs: no title, a see-through window so the content's own shape shows,
 * and the width the dialogs size themselves to.
 */
open class BaseDialog(context: Context) : Dialog(context, R.style.BaseDialog) {

    /** 85% of the screen's width. */
    open fun getDialogWidth(): Int = (context.resources.displayMetrics.widthPixels * 0.85f).toInt()

    fun dialogWidth(): Int = getDialogWidth()

    /** Lays the dialog out as a sheet along the bottom edge, the full width of the screen. */
    fun setupRootLayout(root: View) {
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        root.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
