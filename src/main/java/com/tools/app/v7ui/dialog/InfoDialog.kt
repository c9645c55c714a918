/*
 * Shows two texts given at construction, with a close button that dismisses. The window gets a
 * transparent background and the width that getDialogWidth gives.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import app.binding.DialogInfoBinding
import com.tools.app.base.BaseDialog

/**
 * The recognised source text of a picture and its translation.
 */
class InfoDialog(context: Context, source: String, target: String) : BaseDialog(context) {
    private val binding = DialogInfoBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        binding.sourceText.text = source
        binding.targetText.text = target
        binding.close.setOnClickListener { dismiss() }
        window?.let {
            it.setBackgroundDrawable(ColorDrawable())
            // The height wraps the content, so long texts make the dialog taller.
            it.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
