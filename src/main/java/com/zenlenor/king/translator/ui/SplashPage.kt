package com.zenlenor.king.translator.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.binding.ActivitySplashBinding
import com.zenlenor.king.translator.App
import com.tools.app.base.BaseActivity
import com.tools.app.common.EventLogger
import com.tools.app.ui.dialog.PrivacyStep1Dialog
import com.tools.app.ui.dialog.PrivacyStep2Dialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class SplashPage : BaseActivity() {
    companion object {
        val launcher = SplashLauncher()
    }

    // The binding comes from its static inflate method
    private val binding by lazy {
        ActivitySplashBinding.inflate(layoutInflater)
    }

    // Delay after privacy consent: show splash for 1 second before navigating
    private var privacyJob: Job? = null
    private fun forwardToMain() {
        val uri = intent?.data
        val type = intent?.type
        MainPage.start(this, uri, type)
        finish()
    }

    /**
     * 安排主界面导航，延迟1秒
     * 用户已同意隐私，启动延迟计时
     */
    private fun scheduleMainNavigation() {
        // Tied to lifecycleScope, so destroying the activity within the 1000 ms cancels it and
        // forwardToMain never runs.
        privacyJob = lifecycleScope.launch {
            delay(1000)
            forwardToMain()
        }
    }

    // Check if user has accepted privacy policy
    private fun checkPrivacyConsent() {
        if (EventLogger.isPrivacyAccepted()) {
            // User has previously accepted, schedule navigation with delay
            scheduleMainNavigation()
        } else {
            // Show privacy dialog for first-time users
            showPrivacyStep1 { acceptPrivacy() }
        }
    }

    /**
     * 显示隐私协议第一步：询问用户是否接受
     * 如果拒绝，将进入第二步；如果接受，直接执行 onAgree
     */
    private fun showPrivacyStep1(onAgree: Runnable) {
        // Steps 1 and 2 may alternate indefinitely, each retry creating a new dialog; only
        // agreeing here or declining in step 2 ends the flow.
        val step1 = PrivacyStep1Dialog(this) { agreed ->
            if (agreed) {
                // 用户同意，直接执行回调
                onAgree.run()
            } else {
                // 用户不同意，进入第二步
                showPrivacyStep2(onRetry = {
                    // 用户在第二步选择重试，重新显示第一步
                    showPrivacyStep1(onAgree)
                })
            }
        }
        step1.show()
    }

    /**
     * 显示隐私协议第二步
     * 如果用户选择重试，执行 onRetry (重新显示第一步)
     * 否则执行 finish
     */
    private fun showPrivacyStep2(onRetry: Runnable) {
        val step2 = PrivacyStep2Dialog(this) { retry ->
            if (retry) {
                // 用户选择重试，重新显示第一步
                onRetry.run()
            } else {
                // 用户拒绝，结束当前Activity
                finish()
            }
        }
        step2.show()
    }

    // Handle privacy acceptance
    private fun acceptPrivacy() {
        // initApp runs only on this fresh-acceptance path; when consent was stored earlier,
        // checkPrivacyConsent navigates without calling it here.
        EventLogger.setPrivacyAccepted(true)
        // Initialize app after user consent
        App.getInstance().initApp()
        // Now we can navigate to main (with delay)
        scheduleMainNavigation()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun isImmersiveMode(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If this activity is not the task root and hands on no document, close immediately;
        // returning before setContentView leaves the binding uninflated and shows no dialog.
        if (!isTaskRoot && intent?.data == null) {
            finish()
            return
        }
        setContentView(binding.root)
        // Check privacy consent and handle accordingly
        checkPrivacyConsent()
    }

    /**
     * Left empty so Back cannot leave the splash; the exits are navigation or declining in step 2.
     */
    override fun onBackPressed() {
    }

    class SplashLauncher {
        fun start(context: Context, uri: Uri?, type: String?) {
            val intent = Intent(context, SplashPage::class.java)
            intent.setDataAndType(uri, type)
            // Starting from a non-Activity context requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
