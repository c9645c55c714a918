/*
 * The order in onCreate matters. The frame is set first, then the subclass view goes into its
 * content slot, then the width is fixed. Only then does setupViews run, so the subclass can look
 * up its views and the close button already works.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tools.app.R
import com.tools.app.base.BaseDialog

/**
 * A dialog in a common frame with a close button. The subclass makes its content in createView
 * and wires it in setupViews, both when the dialog is first shown.
 */
abstract class BaseCustomDialog(context: Context) : BaseDialog(context) {

    abstract fun createView(): View

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_custom_dialog)
        findViewById<FrameLayout>(R.id.custom_content).addView(createView())
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        // Width comes from getDialogWidth; height wraps the content.
        window?.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setupViews()
    }

    /** Runs work that outlives the views' set-up, such as a collector on the host's scope. */
    fun launchTask(block: () -> Unit) = block()
}
