/*
 * Collects feedback text and a contact field, reports them as a feedback event through
 * FunReportSdk, then closes. createView must run before setupViews, because binding is set only in
 * createView; otherwise setupViews finds it null and attaches no listeners.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.view.View
import app.binding.FeedbackDialogBinding
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.common.getScreenWidth
import com.tools.app.common.showToast
import kotlin.math.roundToInt

class FeedbackDialog(context: Context) : BaseCustomDialog(context) {
    private var binding: FeedbackDialogBinding? = null

    override fun getDialogWidth(): Int {
        // This is 95% of the screen width, rounded; a 1080 px wide screen gives 1026.
        return (getScreenWidth(App.getInstance()) * 0.95).roundToInt()
    }

    override fun setupViews() {
        binding?.let { views ->
            views.tipText.text = App.getInstance().getString(R.string.feedback_tip, App.getInstance().getString(R.string.app_name))

            views.submitBtn.setOnClickListener {
                val content = views.contentInput.text.toString().trim()
                // Blank or whitespace-only input shows a toast and keeps the dialog open, and
                // nothing is reported.
                if(content.isEmpty()) {
                    showToast(R.string.plz_input_feedback_text)
                    return@setOnClickListener
                }
                val contact = views.contactInput.text.toString().trim()
                // Sent with an amount of 0.0 and CNY as currency; contact is sent even when empty.
                FunReportSdk.getInstance().reportEvent("feedback", 0.0, FunReportSdk.PaymentCurrency.CNY, mapOf("content" to content,
                    "contact" to contact))
                showToast(R.string.feedback_suc)
                this@FeedbackDialog.dismiss()
            }
        }
    }

    override fun createView(): View {
        binding = FeedbackDialogBinding.inflate(layoutInflater)
        return binding!!.root
    }
}
