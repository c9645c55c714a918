/*
 * Sets the text once at construction, and the close button dismisses the dialog. The window gets a
 * transparent background so the layout's own shape shows, at the standard dialog width.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import app.binding.DialogTextBinding
import com.tools.app.base.BaseDialog

/**
 * Shows a longer text, such as every page's source and translation, to read and select.
 */
class TextDialog(context: Context, text: String) : BaseDialog(context) {
    private val binding = DialogTextBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        binding.text.text = text
        binding.close.setOnClickListener { dismiss() }
        window?.let {
            it.setBackgroundDrawable(ColorDrawable())
            it.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
