/*
 * Collects feedback text and an optional contact, sends both as one reporting event, confirms with
 * a toast and closes; empty feedback is refused with a prompt instead.
 */
package com.zenlenor.king.translator.ex.activity

import android.os.Bundle
import android.view.View
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.showToast
import app.binding.FeedbackBinding

class FeedBackPage : BaseActivity() {

    // The binding comes from its static factory
    private val binding by lazy {
        FeedbackBinding.inflate(layoutInflater)
    }

    override fun isSwipeBackEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        binding.close.setOnClickListener { onCloseClick(it) }
        // The tips text is a template that has the app name filled in.
        binding.tips.text = App.getInstance().getString(R.string.feedback_tips, App.getInstance().getString(R.string.app_name))
        binding.submit.setOnClickListener { onSubmitClick(it) }
    }

    private fun onCloseClick(view: View) {
        finish()
    }


    private fun onSubmitClick(view: View) {
        val content = binding.content.text.toString().trim()
        if (content.isEmpty()) {
            showToast(R.string.plz_input_feedback_text)
            return
        }
        val contact = binding.contact.text.toString().trim()
        // Sent as an event with a zero amount and CNY currency, carrying content and the possibly
        // empty contact in the map; nothing waits for a result, so the success toast always
        // follows.
        FunReportSdk.getInstance().reportEvent(
            "feedback",
            0.0,
            FunReportSdk.PaymentCurrency.CNY,
            mapOf(Pair("content", content), Pair("contact", contact))
        )
        showToast(R.string.feedback_suc)
        finish()
    }

}
