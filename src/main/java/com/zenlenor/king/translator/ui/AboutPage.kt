package com.zenlenor.king.translator.ui

import android.os.Bundle
import android.view.View
import app.binding.ActivityAboutBinding
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.EventLogger
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms
import com.tools.app.common.showToast

class AboutPage : BaseActivity() {

    override fun isSwipeBackEnabled(): Boolean = true

    private val binding by lazy { ActivityAboutBinding.inflate(layoutInflater) }

    private var clickCount = 0
    private var lastClickTime = 0L

    // Four taps in a row, each within 500 ms of the last, switch the mode on
    private fun handleVersionClick(view: View) {
        val thresholdTime = 500
        // A gap of more than 500 ms restarts the count, so slow taps never add up.
        if (System.currentTimeMillis() - lastClickTime > thresholdTime) {
            clickCount = 0
        }
        lastClickTime = System.currentTimeMillis()
        clickCount++
        if (clickCount >= 4) {
            // Reset so that the next run needs four fresh taps.
            clickCount = 0
            EventLogger.setDebugMode(true)
            showToast(getString(R.string.welcome_to_use, getString(R.string.app_name)))
        }
    }

    private fun onTermsClick(view: View) {
        openTerms(this)
    }

    private fun onPrivacyClick(view: View) {
        openPrivacyPolicy(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.versionText.text = "V1.0.8"
        binding.userAgreement.setOnClickListener { onTermsClick(it) }
        binding.privacyPolicy.setOnClickListener { onPrivacyClick(it) }
        binding.logo.setOnClickListener { handleVersionClick(it) }
        // An empty license number clears the line instead of filling the template with an empty
        // value.
        if (getString(R.string.license_number).isNotEmpty()) {
            binding.licenseText.text = getString(R.string.license, getString(R.string.license_number))
        } else {
            binding.licenseText.text = ""
        }
        if (getString(R.string.copyright).isNotEmpty()) {
            binding.copyright.setVisibility(View.VISIBLE)
        } else {
            binding.copyright.setVisibility(View.GONE)
        }
    }
}
