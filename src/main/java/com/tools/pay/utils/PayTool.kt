package com.tools.pay.utils

import com.tools.pay.BlackAreaCallback
import com.tools.pay.PayLifecycleGuard
import com.tools.pay.PaySettings
import com.tools.pay.net.Request
import model.BlackAreaResult
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 支付工具类
 *
 * 提供 IP 黑区属地检测等辅助功能
 */
object PayTool {

    /** 当前 IP 是否处于黑区属地，null 表示尚未请求成功 */
    private var inBlackArea: Boolean? = null

    /**
     * 尚未获取黑区属地状态时发起检测
     */
    fun ensureBlackAreaChecked() {
        // A failed fetch stores null again, so a later call retries the check.
        if (inBlackArea == null) {
            PayLifecycleGuard.scope.launch {
                inBlackArea = fetchInBlackArea()
            }
        }
    }

    /**
     * 获取黑区属地状态
     * @return true=黑区属地；false=非黑区；null=尚未获取
     */
    fun getInBlackArea(): Boolean? {
        return inBlackArea
    }

    /** 是否开启 SDK */
    val isSdkEnabled: Boolean
        get() = PaySettings.enabled

    /**
     * 重新获取并更新 IP 黑区属地状态
     */
    fun refreshBlackArea() {
        PayLifecycleGuard.scope.launch {
            // A fetch with no result overwrites any earlier known state with null.
            inBlackArea = fetchInBlackArea()
        }
    }

    /** Checks the IP now and keeps the answer (null when there was none). */
    suspend fun checkIp() {
        inBlackArea = fetchInBlackArea()
    }

    /**
     * 获取IP黑区属地状态
     *
     * @return true=黑区属地，false=非黑区，null=无结果
     */
    suspend fun fetchInBlackArea(): Boolean? {
        // Suspends until BlackAreaCallback resumes the continuation; a null result returns null.
        val result = suspendCancellableCoroutine<BlackAreaResult?> { continuation ->
            val request = okhttp3.Request.Builder()
                .url("https://api.pay.example/api/v1/client/strategy/ip/belong/black/area")
                .get()
                .build()
            Request.client().newCall(request).enqueue(BlackAreaCallback(continuation))
        }
        return result?.isBlackArea
    }
}
