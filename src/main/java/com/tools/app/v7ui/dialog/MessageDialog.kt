/*
 * Builds a centred message box whose title, message and buttons are set through chained calls that
 * each return the dialog itself. The close control and both buttons end by dismissing the dialog.
 * Only the positive button can run a caller's listener before that.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils
import app.binding.DialogMessageBinding

class MessageDialog(private val context: Context) : BaseDialog(context) {
    private val binding = DialogMessageBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        // The 10f corner radius stays visible because the window background below is replaced with
        // a transparent drawable.
        ToastUtils.setRoundCorner(binding.root, 10f)
        binding.close.setOnClickListener {
            dismiss()
        }
        window?.let {
            it.setBackgroundDrawable(ColorDrawable())
            it.setGravity(Gravity.CENTER)
            it.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setMessage(content: String): MessageDialog {
        binding.content.text = content
        return this
    }

    fun setPositiveButton(
        text: String,
        type: Int = 0,
        clicked: View.OnClickListener? = null
    ): MessageDialog {
        binding.confirm.text = text
        // Types 0 and 1 select one of two colour-and-background styles. Any other type keeps the
        // button's current look and changes only its text and listener.
        when (type) {
            0 -> {
                binding.confirm.setTextColor(context.resources.getColor(R.color.F1174FF))
                binding.confirm.background = context.resources.getDrawable(R.drawable.dialog_confirm_bg_v7)
            }
            1 -> {
                binding.confirm.setTextColor(context.resources.getColor(R.color.white))
                binding.confirm.background = context.resources.getDrawable(R.drawable.dialog_confirm_bg_2_v7)
            }
            else -> {}
        }
        // The caller's listener runs before dismiss. A null listener just dismisses.
        binding.confirm.setOnClickListener {
            clicked?.onClick(it)
            dismiss()
        }
        return this
    }

    fun setTitle(title: String): MessageDialog {
        binding.title.text = title
        return this
    }

    fun setNegativeButton(text: String): MessageDialog {
        binding.cancel.text = text
        // The cancel button is made visible here, and tapping it only closes the dialog.
        binding.cancel.visibility = View.VISIBLE
        binding.cancel.setOnClickListener { dismiss() }
        return this
    }
}
