/*
 * Sets up the application process and, once privacy is accepted, brings up the reporting, crash,
 * payment, language and analytics services. onCreate runs for every process; work after the
 * main-process and privacy checks happens only through initApp. Several services are started
 * twice: from initApp directly and again from the report SDK's success callback, and each start is
 * gated by isPremiumOrVerified at the time it runs. The companion keeps the single instance so
 * getInstance can reach it.
 */
package com.zenlenor.king.translator

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import com.`fun`.report.sdk.FunReportSdk
import com.tencent.mmkv.MMKV
import com.tendcloud.tenddata.TalkingDataSDK
import com.tools.app.AppContext
import com.tools.app.HomeTarget
import com.tools.app.R
import com.tools.app.common.ActivityStackCallbacks
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.LanguageRepository
import com.tools.app.common.ToastUtils
import com.tools.app.common.UIHelper
import com.tools.app.common.threadPool
import com.tools.app.common.isPremiumOrVerified
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.Logger
import com.tools.app.utils.ProcessUtils
import com.tools.pay.PaySdk
import device.DeviceUtils
import report.DeviceInfoProvider
import report.ReportCallback
import report.ReportConfig
import report.ReportError
import payment.LoginCallback
import payment.PaySdkConfig
import payment.PaySdkDefaults
import payment.PaySdkUiConfig
import paymodel.UserInfo
import analytics.AnalyticsSdkHolder
import token.TokenUtils
import kotlin.properties.Delegates
import org.json.JSONObject

class App : MultiDexApplication() {

    private var initialized = false

    /**
     * Runs before onCreate, so AppContext gets a context as early as possible; onCreate later
     * replaces it with the Application itself.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        base?.let { AppContext.setup(it) }
    }

    override fun onCreate() {
        super.onCreate()
        // Assign first: getInstance throws IllegalStateException, from Delegates.notNull, if read
        // before this line runs.
        app = this
        AppContext.setup(this)

        // From Android P a WebView data directory cannot be shared between processes. Any non-main
        // process gets its own suffix, e.g. processName "pkg:remote" against packageName "pkg"
        // gives suffix "pkg:remote". This must run before any WebView is used in that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            if (!TextUtils.equals(packageName, processName)) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        LanguageRepository.setStartTime(System.currentTimeMillis())

        // MMKV and the lifecycle callbacks are set up in every process; everything below only in
        // the process ProcessUtils.isMainProcess accepts.
        MMKV.initialize(this)
        registerLifecycleCallbacks()

        if (!ProcessUtils.isMainProcess(this, null)) {
            return
        }
        if (EventLogger.isPrivacyAccepted()) {
            initApp()
        }
    }

    /**
     * Public so it can run outside onCreate; the order matters because the crash handler below
     * reports through FunReportSdk, which initReportSdk has already set up.
     */
    fun initApp() {
        initReportSdk()
        Logger.start(this)
        // 全局异常捕获
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val stackInfo = throwable.stackTraceToString()
            Logger.logCrash(stackInfo)
            FunReportSdk.getInstance().reportEvent("crash", mapOf("detail" to stackInfo))
            // Chains to the previous handler so the platform's normal crash handling still follows
            // the logging; when there was none, the handler returns after reporting.
            defaultHandler?.uncaughtException(thread, throwable)
        }
        initTalkingData()
        initPaySdk()
        LanguageRepository.initLanguage()
        reportFontScale()
        // Analytics init runs off the main thread; it may run again from onReportSuccess.
        threadPool.execute {
            initAnalytics()
        }
        initialized = true
        // Zero marks "never recorded", so the first launch time is written once and kept
        // afterwards.
        if (EventLogger.firstLaunchTime == 0L) {
            EventLogger.firstLaunchTime = System.currentTimeMillis()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): App = app

        private var app: App by Delegates.notNull()
    }

    private fun initAnalytics() {
        if (isPremiumOrVerified()) {
            AnalyticsSdkHolder.getSdk().init(this, DeviceUtils.getDeviceId(this), TokenUtils.getToken(this))
        }
    }

    private fun initReportSdk() {
        val savedToken = TokenUtils.getLoginToken(this)
        // Any non-null saved login token counts as a returning user, even an empty one.
        val isReturningUser = savedToken != null
        val deviceId = DeviceUtils.getDeviceId(this)

        if (isReturningUser) {
            EventLogger.onReturningUser()
        }

        val token = TokenUtils.getToken(this)
        // Masks the token: prints "***" when present, an empty string when null or empty.
        Logger.debug("tk: " + if (token.isNullOrEmpty()) "" else "***")
        ReportConfig.Builder()
            .setToken(token)
            .setAutoReport(true)
            .setLoggedIn(isReturningUser)
            .setCallback(object : ReportCallback {
                override fun onReportSuccess() {
                    // Retries the gated inits now that reporting succeeded, then posts
                    // HomeTarget.HOME on FlowBus.
                    initTalkingData()
                    initAnalytics()
                    FlowBus.post(HomeTarget.HOME)
                }

                override fun onReportError(error: ReportError) {
                }

                override fun onExtraJson(extraJson: String?) {

                }

                override fun intercept(reportJson: JSONObject): Boolean {
                    return false
                }
            })
            .setDeviceInfoProvider(object : DeviceInfoProvider {
                override fun getDeviceId(): String? {
                    // Device id is read once, when the config is built, and reused for every call.
                    return deviceId
                }

                override fun getOaid(): String? {
                    return ""
                }

                override fun getNetworkOperator(): String {
                    // The gate is checked on each call, so operator data appears once
                    // isPremiumOrVerified turns true, and is empty until then.
                    return if (isPremiumOrVerified()) DeviceUtils.getNetworkOperator(this@App) else ""
                }

                override fun getSimOperator(): String? {
                    return if (isPremiumOrVerified()) DeviceUtils.getSimOperator(this@App) else ""
                }
            })
            .setLogEnabled(false)
            .let { FunReportSdk.getInstance().init(this, it.build()) }
    }

    private fun initPaySdk() {
        PaySdk.init(
            this,
            PaySdkConfig(
                false,
                null,
                debug = false,
                uiConfig = PaySdkUiConfig(
                    loadAvatar = { imageView ->
                        val user = Data.getUserInfoFlow().value
                        val avatar = user.avatar ?: ""
                        if (avatar.isNotEmpty()) {
                            ToastUtils.loadImage(imageView, avatar, R.drawable.avatar)
                        } else {
                            imageView.setImageResource(R.drawable.avatar)
                        }
                    },
                    onPrivacyClick = { type ->
                        if (type == "user_agreement") {
                            openTerms(this)
                        } else if (type == "privacy") {
                            openPrivacyPolicy(this)
                        }
                    },
                    onRecordClick = { activity, item ->
                        UIHelper.showRecord(activity, item.detail)
                    }
                )
            ),
            loginCallback = object : LoginCallback {
                override fun onLoginResult(success: Boolean, userInfo: UserInfo?) {
                    // Runs whatever the login outcome; success and userInfo are not read.
                    Data.prepare()
                }
            }
        )
        // Passes whether PaySdkDefaults.darkMode is null.
        UIHelper.configure(this, PaySdkDefaults.darkMode == null)
    }

    private fun initTalkingData() {
        // May run both from initApp and from onReportSuccess, each time only if the gate passes.
        if (isPremiumOrVerified()) {
            TalkingDataSDK.init(
                this@App,
                getString(R.string.talking_data_id),
                "huawei",
                ""
            )
            TalkingDataSDK.setReportUncaughtExceptions(true)
        }
    }

    private fun registerLifecycleCallbacks() {
        // Registered first, so its callbacks run before the logging callbacks below for each
        // activity event.
        registerActivityLifecycleCallbacks(ActivityStackCallbacks)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Logger.logLifecycle("***### onActivityCreated", activity)
            }

            override fun onActivityStarted(activity: Activity) {
                Logger.logLifecycle("***### onActivityStarted", activity)
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.logLifecycle("***### onActivityResumed", activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Logger.logLifecycle("***### onActivityPaused", activity)
            }

            override fun onActivityStopped(activity: Activity) {
                Logger.logLifecycle("***### onActivityStopped", activity)
            }

            // The only lifecycle event left unlogged.
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.logLifecycle("***### onActivityDestroyed", activity)
            }
        })
    }

    override fun onLowMemory() {
        Logger.log("Application onLowMemory")
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        // Logs the level before handing it to the framework.
        Logger.log("Application onTrimMemory level=$level")
        super.onTrimMemory(level)
    }

    private fun reportFontScale() {
        val config = resources.configuration
        // The scale is part of the event name, e.g. fontScale 1.15 sends "font_scale_1.15", so
        // each distinct scale is a separate event.
        FunReportSdk.getInstance().reportEvent("font_scale_${config.fontScale}")
    }
}
