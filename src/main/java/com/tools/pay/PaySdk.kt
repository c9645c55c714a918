/*
 * Fronts every pay operation for the app: init stores the context and config and then restores or
 * starts a session, and each later call goes through Request to the pay service. Session state
 * lives in SdkPrefs and is mirrored into two state flows by setUser. Every sign-in, refresh and
 * sign-out goes through setUser, so prefs and flows stay in step. Purchases run on
 * PayLifecycleGuard's scope and show one progress dialog per activity. An Alipay web page parks a
 * PendingPay in PayCallbackHolder until the user is back.
 */
package com.tools.pay

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.tools.pay.net.ApiResult
import com.tools.pay.net.Request
import com.tools.pay.platform.PayPlatformHelper
import com.tools.pay.platform.waitForResume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.PayRecord
import model.SubscriptionInfo
import payment.LoginCallback
import payment.PaySdkConfig
import paymodel.Session
import paymodel.Skus
import paymodel.User
import paymodel.UserInfo
import paymodel.VipPlan
import remoteconfig.RemoteConfig
import java.util.UUID
import java.util.WeakHashMap

/**
 * The pay module: device sign-in, user state, SKUs, purchases, subscriptions and records, all
 * answered by the pay service (Request).
 */
object PaySdk {
    /**
     * Channel codes sent to the service; channelName matches channels 5 and 7 as literals.
     */
    const val wxPay = 0
    const val aliPay = 1

    /**
     * Application context, set by init; every member that reads it needs init to have run first,
     * or lateinit throws.
     */
    lateinit var context: Context
        private set
    private lateinit var config: PaySdkConfig
    private var loginCallback: LoginCallback? = null
    private val userState = MutableStateFlow<User?>(null)
    /** What observeUserInfo tells: null until answered, once signed out a user with no id or VIP. */
    private val userInfoState = MutableStateFlow<UserInfo?>(null)
    /**
     * One progress dialog per activity; weak keys let a destroyed activity's entry drop out of the
     * map.
     */
    private val loadings = WeakHashMap<Activity, ProgressDialog>()
    /**
     * The last config that fetchConfig stored; PaySettings reads it.
     */
    internal var remoteConfig: RemoteConfig? = null

    fun init(context: Context, config: PaySdkConfig, loginCallback: LoginCallback? = null) {
        this.context = context.applicationContext
        this.config = config
        this.loginCallback = loginCallback
        // Reset to null so observers see "not answered yet" until the launch below settles the
        // session.
        userInfoState.value = null
        // Runs after init returns, so the context and config above are already set when
        // getUserInfo or login reads them.
        PayLifecycleGuard.scope.launch {
            // A session kept from the last launch is told to the callback as a login is.
            if (SdkPrefs.isLogin) getUserInfo().let { loginCallback?.onLoginResult(it != null, it?.toUserInfo()) }
            else if (config.autoLogin) login(0)
        }
    }

    fun getConfig(): PaySdkConfig = config

    /** This install's id, made on first use and kept until clear(). */
    internal fun deviceId(): String = SdkPrefs.deviceId.ifEmpty {
        (Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()).also { SdkPrefs.deviceId = it }
    }

    fun isLoggedIn(): Boolean = SdkPrefs.isLogin

    internal fun currentUser(): User? = userState.value

    fun getSession(): Session = Session()

    fun getUserState(): Flow<User?> = userState

    fun observeUserInfo(): Flow<UserInfo?> = userInfoState

    /**
     * False when there is no user, as well as when hasPaid is not true.
     */
    fun hasPaid(): Boolean = userState.value?.hasPaid == true

    /**
     * The one path for changing the session, writing prefs and both flows together. With null,
     * prefs are emptied and userInfoState gets an empty UserInfo rather than null, so observers
     * can tell signed out from not yet known.
     */
    private fun setUser(user: User?) {
        SdkPrefs.isLogin = user != null
        SdkPrefs.userId = user?.getUserId().orEmpty()
        SdkPrefs.deviceToken = user?.token.orEmpty()
        SdkPrefs.isVip = user?.isVip() == true
        userState.value = user
        userInfoState.value = user?.toUserInfo() ?: UserInfo()
    }

    /** Signs this device in through the given channel (5 Huawei, 7 Honor, else the device). */
    suspend fun login(channel: Int): Boolean {
        // Sends the device id, the channel, and config.channel as the store; a null user means the
        // call failed or the service refused it.
        val user = Request.fetch(
            "user/login", User::class.java,
            mapOf("device_id" to deviceId(), "channel" to channel, "store" to config.channel)
        )
        if (user != null) {
            // hasRegister stays true once any login has succeeded; a failed login leaves the
            // current session untouched.
            SdkPrefs.hasRegister = true
            setUser(user)
        }
        // The callback hears failures too, as false with null info.
        loginCallback?.onLoginResult(user != null, user?.toUserInfo())
        return user != null
    }

    /** Fetches the signed-in user again; null when signed out or the service did not answer. */
    suspend fun getUserInfo(): User? {
        if (!isLoggedIn()) return null
        // userId is captured before the call so that the check after it can tell whether the
        // session changed while waiting.
        val userId = SdkPrefs.userId
        val answer = Request.call("user/info", mapOf("user_id" to userId))
        // An answer that comes after the session ended (logout, unregister, clear) is dropped.
        if (userId != SdkPrefs.userId) return null
        // The code U4010 clears the local session; any other failure keeps it and only returns
        // null.
        if (answer?.status?.code == "U4010") setUser(null)
        // On success the user is parsed and stored through setUser, so flows and prefs follow the
        // new state.
        return answer?.takeIf { it.status?.isSuccess == true }?.value
            ?.let { JSON.get().fromJson(it, User::class.java) }
            ?.also { setUser(it) }
    }

    /**
     * hasPaid reads the stored user, so refreshing purchases means fetching the user again; the
     * returned user is dropped.
     */
    suspend fun refreshPurchases() {
        getUserInfo()
    }

    suspend fun logout() = endSession("user/logout")

    suspend fun unregister() = endSession("user/unregister")

    private suspend fun endSession(path: String): Boolean {
        // Only a success clears the local session; on failure the user stays signed in and false
        // is returned.
        val ok = Request.call(path, mapOf("user_id" to SdkPrefs.userId))?.status?.isSuccess == true
        if (ok) setUser(null)
        return ok
    }

    /** Forgets the session and every pay preference on this device. */
    fun clear() {
        // Clears every key in one edit instead of going through setUser; the two flows are then
        // set the way setUser(null) sets them, so observers see signed out.
        SdkPrefs.prefs.edit().clear().apply()
        userState.value = null
        userInfoState.value = UserInfo()
    }

    /**
     * Null when the call failed or was refused.
     */
    suspend fun querySkus(): List<VipPlan>? = Request.fetch("sku/list", Skus::class.java)?.list

    /**
     * Stored only on success, so a failed fetch keeps the last config.
     */
    suspend fun fetchConfig(): RemoteConfig? =
        Request.fetch("config", RemoteConfig::class.java)?.also { remoteConfig = it }

    /** Restores the purchases of this device's account; true when it holds a VIP. */
    suspend fun restoreAccount(): Boolean {
        // A failed restore leaves the current session as it was; a restored user who is not VIP
        // still replaces it.
        val user = Request.fetch("user/restore", User::class.java, mapOf("device_id" to deviceId()))
        if (user != null) setUser(user)
        return user?.isVip() == true
    }

    /**
     * Pays for plan; error gets (code, service code, message). An Alipay order may come with a pay
     * page: it is opened, and once the user is back the service is asked for the order's outcome.
     */
    fun purchase(
        activity: Activity,
        plan: VipPlan,
        success: (VipPlan) -> Unit,
        error: (Int, String?, String) -> Unit,
    ) {
        // The dialog is shown before the launch and hidden right after the order call, before any
        // pay page opens.
        showLoading(activity)
        PayLifecycleGuard.scope.launch {
            var answer = Request.call(
                "pay/order",
                mapOf("user_id" to SdkPrefs.userId, "product_id" to plan.productId, "channel" to plan.channel)
            )
            hideLoading(activity)
            // Only a successful Alipay order is read for a pay page; other channels and failed
            // orders skip the block below, so the order answer itself decides success or error.
            val order = answer?.takeIf { plan.channel == aliPay && it.status?.isSuccess == true }?.value?.asJsonObject
            val page = order?.get("pay_url")?.asString
            if (page != null) {
                // Parked so that code elsewhere can await or end this pay while the user is on the
                // page.
                PayCallbackHolder.pendingJob = PayCallbackHolder.PendingPay()
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
                // The outcome is asked for only after waitForResume returns.
                activity.waitForResume()
                // Null when the activity was destroyed before the user came back.
                val pending = PayCallbackHolder.pendingJob ?: return@launch
                // answer is replaced by the query's answer, so the branch below judges the pay
                // outcome, not the order.
                answer = Request.call(
                    "pay/query", mapOf("user_id" to SdkPrefs.userId, "order_id" to order?.get("order_id")?.asString)
                )
                // Completes the parked deferred with 0 on success and -1 otherwise, which wakes
                // anyone in awaitResume; the holder is then cleared.
                pending.cancel(if (answer?.status?.isSuccess == true) 0 else -1)
                PayCallbackHolder.pendingJob = null
            }
            if (answer?.status?.isSuccess == true) {
                refreshPurchases()
                success(plan)
            } else {
                val code = answer?.status?.code
                // The numeric code is the digits of the service code: "E1023" gives 1023, while a
                // code with no digits, or no answer at all, gives -1. The message falls back to
                // the generic pay failure text.
                error(code?.filter { it.isDigit() }?.toIntOrNull() ?: -1, code,
                    answer?.status?.message ?: context.getString(R.string.pay_sdk_pay_fail))
            }
        }
    }

    fun isPayAvailable(channel: Int): Boolean = PayPlatformHelper.isAvailable(channel)

    /**
     * Uses the same per-activity dialog map as purchase, so a begin and end pair for one activity
     * shows and then hides one dialog.
     */
    fun beginAlipayWebpage(activity: Activity) = showLoading(activity)

    fun endAlipayWebpage(activity: Activity) = hideLoading(activity)

    /** Opens Alipay, where its subscriptions are cancelled. */
    fun onCancelRequested() {
        // Does nothing when the Alipay app has no launch intent. NEW_TASK is needed because the
        // stored context is the application context, not an activity.
        context.packageManager.getLaunchIntentForPackage(PayPlatformHelper.ALIPAY_PACKAGE)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ?.let { context.startActivity(it) }
    }

    /**
     * The channel goes in the query string of a GET.
     */
    suspend fun fetchSubInfo(channel: Int): SubscriptionInfo? =
        Request.fetch("subscription?channel=$channel", SubscriptionInfo::class.java)

    /** value is true when the service cancelled the subscription of channel. */
    suspend fun cancelSubscription(channel: Int): ApiResult<Boolean>? =
        Request.call("subscription/cancel", mapOf("user_id" to SdkPrefs.userId, "channel" to channel))
            ?.let { ApiResult(it.status, it.value?.asBoolean) }

    /**
     * A failure gives an empty list, which callers cannot tell apart from having no records.
     */
    suspend fun fetchRecords(): List<PayRecord> =
        Request.fetch("pay/records", Array<PayRecord>::class.java)?.toList().orEmpty()

    /**
     * Null only when the call itself failed; a refused refund still yields a RefundResult, whose
     * detail is null when the answer held no data.
     */
    suspend fun refund(orderId: String, type: Int): RefundResult? =
        Request.call("pay/refund", mapOf("user_id" to SdkPrefs.userId, "order_id" to orderId, "type" to type))
            ?.let { RefundResult(JSON.get().fromJson(it.value, RefundResult.Detail::class.java)) }

    /**
     * Maps channel codes to display names; an unknown code gets the generic name.
     */
    fun channelName(channel: Int): String = context.getString(
        when (channel) {
            wxPay -> R.string.pay_sdk_channel_wx
            aliPay -> R.string.pay_sdk_channel_ali
            5 -> R.string.pay_sdk_channel_huawei
            7 -> R.string.pay_sdk_channel_honor
            else -> R.string.pay_sdk_channel_other
        }
    )

    fun showLoading(activity: Activity) {
        // Skips a finishing activity and one whose dialog is still showing, so repeated calls
        // leave one dialog.
        if (loadings[activity]?.isShowing == true || activity.isFinishing) return
        // Not cancelable, so only hideLoading takes it down.
        loadings[activity] = ProgressDialog(activity).apply {
            setMessage(activity.getString(R.string.pay_sdk_loading))
            setCancelable(false)
            show()
        }
    }

    fun hideLoading(activity: Activity) {
        // Removing before dismissing means a second call finds nothing and does nothing.
        loadings.remove(activity)?.dismiss()
    }

    /**
     * Holds the refund's parsed data; its fields are null when the service left them out.
     */
    class RefundResult(val detail: Detail?) {
        class Detail(val success: Boolean? = null, val message: String? = null)
    }
}
