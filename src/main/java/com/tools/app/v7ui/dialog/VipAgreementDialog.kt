/*
 * Shows a bottom sheet asking the user to accept the VIP terms before paying. The agreement line
 * holds a clickable span that opens the terms. The pay button closes the sheet and then runs the
 * caller's payment callback.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.base.R as BaseR
import com.tools.app.common.openVipTerms
import com.tools.app.utils.SpanUtils
import app.binding.DialogVipAgreementBinding

class VipAgreementDialog(
    context: Context,
    private val payClick: () -> Unit
) : BaseDialog(context) {
    private val binding: DialogVipAgreementBinding = DialogVipAgreementBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)

        binding.agreement.apply {
            // The line is the lead-in text followed by the terms text, and a click on the span
            // calls openVipTerms with the dialog's context.
            text = SpanUtils.with(this)
                .append(context.getString(R.string.vip_check_tip_agree))
                .append(context.getString(R.string.vip_terms))
                .apply {
                    setClickSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            openVipTerms(context)
                        }
                    })
                }
                .create()
        }

        binding.pay.setOnClickListener {
            // Dismissing first means the sheet is already gone when the payment flow starts.
            dismiss()
            payClick()
        }

        // Back presses and taps outside close the sheet without running payClick.
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)

        window?.let {
            // This flag lets the window draw the system bar backgrounds, which the white
            // navigation bar colour depends on.
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.setNavigationBarColor(Color.WHITE)
            it.setWindowAnimations(BaseR.style.BottomDialogAnimation)
            it.setBackgroundDrawable(ColorDrawable())

            val attributes = it.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.BOTTOM
            it.attributes = attributes
        }
    }
}
