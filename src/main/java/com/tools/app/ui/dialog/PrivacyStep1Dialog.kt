/*
 * Holds the user until they answer: back and outside taps are off, and the links open the policy
 * and terms without closing it. Each answer button closes the dialog before passing its result on,
 * so the callback can open the next dialog without overlap.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.DialogPrivacyStep1Binding
import com.tools.app.base.BaseDialog
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms

/**
 * First privacy step: the policy and terms links, then agree (true) or disagree (false).
 */
class PrivacyStep1Dialog(context: Context, private val onResult: (Boolean) -> Unit) : BaseDialog(context) {

    private val binding = DialogPrivacyStep1Binding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        window?.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only the two buttons close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        binding.privacyLink.setOnClickListener { openPrivacyPolicy(context) }
        binding.termsLink.setOnClickListener { openTerms(context) }
        binding.agree.setOnClickListener { dismiss(); onResult(true) }
        binding.disagree.setOnClickListener { dismiss(); onResult(false) }
    }
}
