/*
 * Takes a deep link launch, logs its URI under the PaySdk tag, and closes at once without showing
 * any screen.
 */
package com.tools.pay.ui

import android.app.Activity
import android.os.Bundle
import android.util.Log

/**
 * 支付回调页
 *
 * Activity 本身不展示任何内容，收到回调后记录日志并立即 finish。
 */
internal class PayDeeplinkPage : Activity() {
    /**
     * 生命周期创建时仅记录回调来源并立即关闭自身。
     *
     * @param savedInstanceState 系统恢复时保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the launch carries no URI, the log line ends with the text null.
        Log.i("PaySdk", "PayDeeplinkActivity onCreate ${intent.data}")
        finish()
    }
}
