/*
 * Builds a centered, rounded dialog that shows a phone number and passes it to the system dialer
 * when the dial button is tapped; cancel only dismisses.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.CallDialogBinding
import com.tools.app.base.BaseDialog
import com.tools.app.common.setRoundCorner

class CallPhoneDialog(context: Context, phone: String) : BaseDialog(context) {
    private val binding = CallDialogBinding.inflate(LayoutInflater.from(context))
    init {
        setContentView(binding.root)
        binding.root.setRoundCorner(10f)
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.phoneText.text = phone
        binding.dialButton.setOnClickListener {
            // runCatching swallows a failed start, for example when no app handles ACTION_DIAL,
            // and the dialog then stays open.
            runCatching {
                val dialIntent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${phone}")
                    // Starting an activity from a context that is not an Activity requires a new
                    // task, and context here may be any Context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(dialIntent)
            }
        }
        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            attributes = attributes.also {
                it.width = getDialogWidth()
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.gravity = Gravity.CENTER
            }
        }
    }
}
