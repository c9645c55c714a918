/*
 * Shows a bottom sheet that asks the user to accept the VIP terms before paying. Its text is built
 * with SpanUtils and carries a clickable span that opens the terms page. Agreeing closes the sheet
 * and then runs payClick. Closing only dismisses it, so payment never starts.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import app.binding.DialogAgreementBinding
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.base.R as BaseR
import com.tools.app.common.openVipTerms
import com.tools.app.utils.SpanUtils

class VipAgreementDialog(context: Context, private val payClick: () -> Unit) : BaseDialog(context) {

    private val binding = DialogAgreementBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setupRootLayout(binding.root)

        binding.closeButton.setOnClickListener { onCloseClick(it) }
        binding.agreementText.text = SpanUtils.with(binding.agreementText)
            .append(context.getString(R.string.vip_check_tip_agree))
            .append(context.getString(R.string.vip_terms))
            .setClickSpan(AgreementLinkSpan(context))
            .create()
        binding.agreeButton.setOnClickListener { onAgreeClick(it) }

        // The back key can cancel the sheet, but a tap outside it cannot.
        setCancelable(true)
        setCanceledOnTouchOutside(false)

        window?.run {
            // The window needs this flag for the white navigationBarColor to be drawn.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            navigationBarColor = Color.WHITE
            setWindowAnimations(BaseR.style.BottomDialogAnimation)
            setBackgroundDrawable(ColorDrawable())
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            attributes = params
        }
    }

    /**
     * Being a nested class rather than an inner one, the span keeps its own context instead of the
     * dialog.
     */
    class AgreementLinkSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            openVipTerms(context)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onAgreeClick(view: View) {
        // Dismissing first means the sheet is gone before the payment flow starts.
        dismiss()
        payClick()
    }
}
