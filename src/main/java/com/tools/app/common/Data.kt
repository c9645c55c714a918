/*
 * Holds app-wide session and membership state in a singleton. prepare starts two main-scope
 * coroutines that fetch the payment session and stream user info from PaySdk, and seeds the VIP
 * flow from stored preferences. Incoming user info is cached to LanguagePrefs as JSON and
 * published through userInfoFlow, and a non-VIP user forces the VIP flow and preference to false.
 * setVip writes both the shared flow and the preference, but passes true through only when offline
 * support is on.
 */
package com.tools.app.common

import android.os.Build
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.SessionReadyEvent
import com.tools.app.flowbus.FlowBus
import com.tools.app.request.isOfflineSupport
import com.tools.pay.PaySdk
import paymodel.Session
import paymodel.User
import paymodel.UserInfo
import paymodel.VipPlan
import member.MemberCheck
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object Data {

    private var sessionProvider: Session? = null // 会话提供者
    private val scope = MainScope()
    private val userInfoFlow = MutableStateFlow(UserInfo())
    /**
     * A replay of one with DROP_OLDEST means tryEmit always succeeds and late collectors receive
     * the latest state.
     */
    private val vipStateFlow = MutableSharedFlow<Boolean>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Filled by loadSkus; the plan checks see an empty list until then.
     */
    private val skuList = ArrayList<VipPlan>()

    fun getVipFlow(): MutableSharedFlow<Boolean> {
        return vipStateFlow
    }

    fun setVip(enable: Boolean) {
        if (isOfflineSupport()) {
            vipStateFlow.tryEmit(enable)
            LanguagePrefs.setVipPref(enable)
        } else {
            vipStateFlow.tryEmit(false)
            LanguagePrefs.setVipPref(false)
        }
    }

    /**
     * False until the session coroutine launched in prepare has stored a session.
     */
    fun isLoggedIn(): Boolean = sessionProvider?.isActive() ?: false

    fun getUser(): User? = sessionProvider?.getUser()

    fun getUserInfoFlow(): MutableStateFlow<UserInfo> = userInfoFlow

    fun isCameraFree(): Boolean {
        // True only when the manufacturer matches this name, ignoring case, and the is_camera_free
        // resource is true.
        val isXiaomi = Build.MANUFACTURER.equals("xiaomi", true)
        val cameraFree = AppContext.instance.resources.getBoolean(R.bool.is_camera_free)
        return isXiaomi && cameraFree
    }

    fun isPrefVip(): Boolean {
        return LanguagePrefs.isVipPref()
    }

    fun hasPurchase(): Boolean {
        return hasYearlyPlan() || hasLifetimePlan()
    }

    /** 是否存在永久会员订阅套餐 */
    fun hasLifetimePlan(): Boolean {
        // Requires both the MemberCheck switch and a loaded plan whose kind equals the number
        // given here.
        return MemberCheck.isLifetimeEnabled() && skuList.any { it.kind == 7 }
    }

    fun hasYearlyPlan(): Boolean {
        return MemberCheck.isYearlyEnabled() && skuList.any { it.kind == 5 }
    }

    fun isUserVip(): Boolean {
        return userInfoFlow.value.isVip
    }

    suspend fun loadSkus(): List<VipPlan> {
        // A query that returns null or no plans leaves the list empty, so the next call queries
        // again.
        if (skuList.isEmpty()) {
            skuList.addAll(PaySdk.querySkus().orEmpty())
        }
        return skuList
    }

    fun prepare() {
        scope.launch {
            sessionProvider = PaySdk.getSession()
            FlowBus.post(SessionReadyEvent)
        }
        scope.launch {
            PaySdk.observeUserInfo().collect(Collector)
        }
        // Runs before either coroutine finishes, so the flow starts from the stored preference,
        // gated by offline support.
        vipStateFlow.tryEmit(isOfflineSupport() && LanguagePrefs.isVipPref())
    }

    private object Collector: FlowCollector<UserInfo?> {
        override suspend fun emit(value: UserInfo?) {
            handleUserInfo(value)
        }

        private suspend fun handleUserInfo(userInfo: UserInfo?) {
            // A non-null value is copied and saved as JSON, with save errors swallowed; a null
            // value falls back to the last saved JSON, then to a default UserInfo if that is
            // missing or fails to parse.
            val info = userInfo?.copy()?.also {
                kotlin.runCatching {
                    LanguagePrefs.saveUserInfo(gson().toJson(it))
                }
            } ?: runCatching {
                gson().fromJson(LanguagePrefs.loadUserInfo(), UserInfo::class.java)
            }.getOrNull() ?: UserInfo()

            userInfoFlow.value = info

            // This can only clear VIP; a user who is VIP does not set it to true here.
            if (!isUserVip()) {
                setVip(false)
            }
        }
    }
}
