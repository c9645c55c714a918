/*
 * Loads remote configuration in the background: a config fetch capped at 1500 ms runs beside an IP
 * check, then the config and its "ad" flag are stored, configLoaded is posted and the optional
 * callback runs.
 */
package com.tools.app.common

import com.tools.app.AppEvent
import com.tools.app.flowbus.FlowBus
import com.tools.pay.PaySdk
import com.tools.pay.utils.PayTool
import remoteconfig.RemoteConfig
import paymodel.UserInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

object AppConfig {
    private var config: RemoteConfig? = null
    private var adEnabled = false
    private val scope = MainScope()
    fun initIfNeeded() {
        // config is null until a load completes, and stays null after a timeout, so calls
        // meanwhile start another load.
        if (config == null) init()
    }

    fun isReady(): Boolean {
        return config?.isValid() == true
    }

    fun getUserInfo(): UserInfo? {
        return config?.getUserInfo()
    }

    fun init(end: (() -> Unit)? = null) {
        scope.launch {
            val configDeferred = async {
                withTimeoutOrNull(1500) { PaySdk.fetchConfig() }
            }
            val ipDeferred = async { PayTool.checkIp() }
            // Both must finish before config is stored, so a slow IP check also delays the event
            // and callback.
            awaitAll(configDeferred, ipDeferred)
            config = configDeferred.getCompleted()
            try {
                adEnabled = JSONObject(config?.getJson() ?: "").optBoolean("ad", false)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            FlowBus.post(AppEvent.configLoaded)
            end?.invoke()
        }
    }
}
