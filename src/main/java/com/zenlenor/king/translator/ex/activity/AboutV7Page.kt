package com.zenlenor.king.translator.ex.activity

import android.os.Bundle
import android.view.View
import app.binding.ActivityAboutV7Binding
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.EventLogger
import com.tools.app.common.ToastUtils
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms

class AboutV7Page : BaseActivity() {

    private val binding by lazy {
        ActivityAboutV7Binding.inflate(layoutInflater)
    }

    /**
     * Both fields persist between clicks only while this activity instance lives.
     */
    private var clickCount = 0
    private var lastClickTime:Long = 0

    override fun isSwipeBackEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        with(binding) {
            backButton.setOnClickListener(::onBackButtonClick)
            versionText.text = "V1.0.8"
            termsView.setOnClickListener(::onTermsClick)
            privacyView.setOnClickListener(::onPrivacyClick)
            versionView.setOnClickListener(::onVersionClick)

            // The license line is formatted only when the license number resource is non-empty;
            // otherwise the text is cleared.
            if (getString(R.string.license_number).isNotEmpty()) {
                licenseText.text = getString(R.string.license, getString(R.string.license_number))
            } else {
                licenseText.text = ""
            }

            if (getString(R.string.copyright).isNotEmpty()) {
                copyrightView.visibility = View.VISIBLE
            } else {
                copyrightView.visibility = View.GONE
            }

        }
    }

    private fun onTermsClick(view: View) {
        openTerms(this)
    }

    private fun onPrivacyClick(view: View) {
        openPrivacyPolicy(this)
    }

    // Four taps with at most 500 ms between them trigger the welcome message
    private fun onVersionClick(view: View) {
        // A gap over 500 ms starts a new sequence: taps at 0, 300, 600 and 900 ms count 1 to 4 and
        // trigger, while taps at 0, 300 and 900 ms reset to 1 on the third.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            clickCount = 0
        }
        lastClickTime = System.currentTimeMillis()

        clickCount++

        if (clickCount >= 4) {
            // The count is reset so another four quick taps trigger the same welcome action again.
            clickCount = 0
            EventLogger.instance.setWelcomeShown(true)
            ToastUtils.showToast(getString(R.string.welcome_to_use, getString(R.string.app_name)))
        }
    }

    private fun onBackButtonClick(view: View) {
        finish()
    }
}
