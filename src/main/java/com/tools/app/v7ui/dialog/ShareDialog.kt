/*
 * Five share buttons each send the image results to one target: two activities in the
 * com.tencent.mm package, the com.tencent.mobileqq package, the com.sina.weibo package, or the
 * system chooser. createView builds the binding and setupViews wires it, so setupViews relies on
 * createView having run first. When a target's check fails, a toast names the app to install.
 */
package com.tools.app.v7ui.dialog

import android.content.ComponentName
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.common.ToastUtils
import com.tools.app.common.shareFiles
import com.tools.app.common.shareFilesToApp
import com.tools.app.request.TranslationResult
import com.tools.app.ui.dialog.BaseCustomDialog
import com.tools.pay.PaySdk
import app.binding.ShareDialogBinding

class ShareDialog(context: Context, private val results: List<TranslationResult>) :
    BaseCustomDialog(context) {

    /**
     * Nullable because it exists only after createView.
     */
    private var binding: ShareDialogBinding? = null

    override fun createView(): View {
        binding = ShareDialogBinding.inflate(LayoutInflater.from(context))
        // The `!!` holds here because the binding was assigned on the line above.
        return binding!!.root
    }

    override fun setupViews() {
        // Listeners are attached only if createView has already created the binding; otherwise
        // nothing is attached.
        binding?.apply {
            // Each button maps to one private method, and none of them dismisses the dialog.
            wechatButton.setOnClickListener { wechatShare() }
            momentsButton.setOnClickListener { momentsShare() }
            systemButton.setOnClickListener { systemShare() }
            qqButton.setOnClickListener { qqShare() }
            weiboButton.setOnClickListener { weiboShare() }
        }
    }

    private fun wechatShare() {
        // WeChat sharing is gated on pay channel 0 being available, not on a package check. When
        // it is false, a toast asks the user to install the app named by pay_sdk_wx_app.
        if (PaySdk.isPayAvailable(0)) {
            // Targets one exact activity in the WeChat package instead of showing a chooser.
            results.shareFilesToApp(
                mimeType = "image/*", componentName = ComponentName(
                    "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"
                )
            )
        } else {
            // Uses the application context for the message, so it does not depend on this dialog's
            // context.
            ToastUtils.showToast(
                App.getInstance().getString(
                    R.string.please_install_app_first, App.getInstance().getString(R.string.pay_sdk_wx_app)
                )
            )
        }
    }

    /**
     * Same gate and toast as wechatShare; only the target activity in the package differs.
     */
    private fun momentsShare() {
        if (PaySdk.isPayAvailable(0)) {
            results.shareFilesToApp(
                mimeType = "image/*", componentName = ComponentName(
                    "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                )
            )
        } else {
            ToastUtils.showToast(
                App.getInstance().getString(
                    R.string.please_install_app_first, App.getInstance().getString(R.string.pay_sdk_wx_app)
                )
            )
        }
    }

    private fun systemShare() {
        // There is no install check here, because the user picks the target app from the system
        // chooser.
        shareFiles(results, "image/*")
    }

    /**
     * The launch target is JumpActivity inside the com.tencent.mobileqq package.
     */
    private fun qqShare() {
        // QQ and Weibo are checked by package name before sharing. A missing app yields a toast
        // naming it rather than a failed launch.
        if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
            results.shareFilesToApp(
                mimeType = "image/*",
                componentName = ComponentName(
                    "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"
                )
            )
        } else {
            ToastUtils.showToast(
                App.getInstance().getString(
                    R.string.please_install_app_first, App.getInstance().getString(R.string.share_qq)
                )
            )
        }
    }

    /**
     * Same pattern as qqShare, with the com.sina.weibo package and its composer dispatch activity.
     */
    private fun weiboShare() {
        if (AppUtils.isAppInstalled("com.sina.weibo")) {
            results.shareFilesToApp(
                mimeType = "image/*",
                componentName = ComponentName(
                    "com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"
                )
            )
        } else {
            // The app is named from the share_sina string.
            ToastUtils.showToast(
                App.getInstance().getString(
                    R.string.please_install_app_first, App.getInstance().getString(R.string.share_sina)
                )
            )
        }
    }
}
