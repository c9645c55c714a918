/*
 * Shows a centered dialog with a phone number, a cancel button that dismisses it and a dial button
 * that opens the dialer prefilled with that number. The init block attaches the inflated binding
 * before touching the window, then makes the window background transparent and sizes it to
 * dialogWidth() with wrapped height.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils
import app.binding.CallDialogBinding

class CallPhoneDialog(context: Context, phone: String) : BaseDialog(context) {

    private val binding = CallDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        ToastUtils.setCornerRadius(binding.container, 10f)
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.phoneText.text = phone
        binding.dialButton.setOnClickListener { it.dialPhone(phone, context) }

        window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable())
            window.attributes = window.attributes.apply {
                width = dialogWidth()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }

    companion object {
        private fun View.dialPhone(phone: String, context: Context) {
            // Any failure here, such as no app able to handle ACTION_DIAL, is swallowed, so the
            // tap then does nothing.
            runCatching {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$phone")
                    // The context passed in need not be an Activity, and starting an activity from
                    // a non-Activity context requires a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }
}
