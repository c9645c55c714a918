/*
 * Same shape as the first step. It cannot be cancelled, and each button closes it before
 * reporting: true to go back to reading, false to leave.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.DialogPrivacyStep2Binding
import com.tools.app.base.BaseDialog

/**
 * Second privacy step, after a decline: read again (true) or leave (false).
 */
class PrivacyStep2Dialog(context: Context, private val onResult: (Boolean) -> Unit) : BaseDialog(context) {

    private val binding = DialogPrivacyStep2Binding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        window?.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        binding.retry.setOnClickListener { dismiss(); onResult(true) }
        binding.leave.setOnClickListener { dismiss(); onResult(false) }
    }
}
