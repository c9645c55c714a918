/*
 * Shows a one-key login prompt whose icon, title, button text and button tint depend on the pay
 * channel. The login button only acts once the agreement checkbox is ticked. It then closes the
 * dialog and passes the activity, the channel and the success callback to UIHelper.oneKeyLogin.
 * The two text links open the terms page and the privacy page for the same activity.
 */
package com.tools.app.ui.dialog

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import app.binding.DialogLoginBinding
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils
import com.tools.app.common.UIHelper
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms

class OneKeyLoginDialog(private val activity: Activity, payChannel: Int, onSuccess: (() -> Unit)?) :
    BaseDialog(activity) {
    private val binding: DialogLoginBinding = DialogLoginBinding.inflate(LayoutInflater.from(activity))

    init {
        setContentView(binding.root)
        // Rounds the root view's corners with a 10f radius.
        ToastUtils.setCornerRadius(binding.root, 10f)
        //渲染dialog中的控件
        when (payChannel) {
            // Only channels 7 and 5 restyle the dialog; any other value leaves the layout's own
            // icon, texts and tint.
            7 -> {
                binding.icon.setImageResource(R.drawable.ic_pl_honor_login)
                binding.title.setText(R.string.str_pl_honor_login_title)
                binding.loginButton.setText(R.string.honor_one_key_login)
                binding.loginButton.backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#256FFF"))
            }
            5 -> {
                binding.icon.setImageResource(R.drawable.ic_pl_huawei_login)
                binding.title.setText(R.string.pl_login_huawei)
                binding.loginButton.setText(R.string.huawei_one_key_login)
                binding.loginButton.backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#FC454F"))
            }
        }

        binding.closeButton.setOnClickListener { onCloseClick(it) }
        // The channel and the success callback are captured from the constructor here rather than
        // kept as fields.
        binding.loginButton.setOnClickListener { onLoginClick(payChannel, onSuccess, it) }
        binding.userAgreementText.setOnClickListener { onUserAgreementClick(it) }
        binding.privacyText.setOnClickListener { onPrivacyClick(it) }
        //初始化dialog
        window?.run {
            // A ColorDrawable with no color is transparent, so only the content's rounded
            // background shows.
            setBackgroundDrawable(ColorDrawable())
            val params = attributes
            params.width = dialogWidth()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    private fun onLoginClick(payChannel: Int, onSuccess: (() -> Unit)?, view: View) {
        // Without the checkbox ticked, the dialog stays open and login never starts.
        if (!binding.agreeCheckBox.isChecked) {
            ToastUtils.showToast(R.string.pay_sdk_plz_agree_privacy)
            return
        }
        // The dialog is dismissed before login begins, so it is not left open over the login flow.
        dismiss()
        UIHelper.oneKeyLogin(activity, payChannel, onSuccess)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onUserAgreementClick(view: View) {
        openTerms(activity)
    }

    private fun onPrivacyClick(view: View) {
        openPrivacyPolicy(activity)
    }
}
