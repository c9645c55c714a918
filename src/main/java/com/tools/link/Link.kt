/*
 * Holds a remote-configured promotional link. configure stores the host app type and the
 * eligibility hooks, then load starts an asynchronous config fetch whose callback fills enabled,
 * url and the prices from the JSON object keyed by hostAppType. isEligible combines the device
 * manufacturer, that config and the hooks (or PayTool fallbacks). shouldShowStyle and openLink
 * both require eligibility and use the link_sp preferences to remember a click. Until the fetch
 * completes, url stays blank, so every check returns false.
 */
package com.tools.link

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.edit
import com.tools.pay.PaySdk
import com.tools.pay.utils.PayTool
import com.tools.app.base.BaseDialog
import dialog.StyleDialog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.TlsVersion
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

object Link {
    private val httpClient by lazy {
        val tlsCompatible = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
            .allEnabledCipherSuites()
            .build()

        // The client is built once, on the first fetch, with 20-second connect, read and write
        // limits and retry on connection failure.
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .connectionSpecs(listOf(tlsCompatible))
            .build()
    }

    val prefs: SharedPreferences by lazy {
        PaySdk.context.getSharedPreferences("link_sp", Context.MODE_PRIVATE)
    }

    /**
     * These defaults keep isEligible false until the config callback overwrites them.
     */
    private var enabled = false
    private var url = ""
    /**
     * These defaults are used until config arrives, and are replaced only when the response holds
     * an object under hostAppType.
     */
    var price = 10
        private set
    var originalPrice = 990
        private set
    /**
     * This is set only after a response body is parsed. A failed call, a null body or a parse
     * error leaves it false, so the next load fetches again. Several load calls made before the
     * first response can each start a fetch.
     */
    private var configLoaded = false
    var hostAppType: String = "data"
        private set

    /**
     * These hooks are optional. A null new-user or black-area hook makes isEligible fall back to
     * PayTool.
     */
    private var ibuProvider: (() -> Boolean)? = null
    private var newUserProvider: (() -> Boolean)? = null
    private var blackAreaProvider: (() -> Boolean)? = null

    fun configure(
        hostAppType: String = "data",
        isIbuProvider: () -> Boolean,
        isNewUserProvider: (() -> Boolean)? = null,
        isBlackAreaProvider: (() -> Boolean)? = null
    ) {
        this.hostAppType = hostAppType
        this.ibuProvider = isIbuProvider
        this.newUserProvider = isNewUserProvider
        this.blackAreaProvider = isBlackAreaProvider
        // load runs after the hooks are stored, so it sees whether blackAreaProvider is null.
        load()
    }

    // Falls back to PayTool when no provider was given; any failure counts as not eligible.
    fun isEligible(): Boolean = runCatching {
        val isHuawei = "huawei".equals(Build.MANUFACTURER, ignoreCase = true)
        val isIBU = ibuProvider?.invoke() == true
        val isNewUser = newUserProvider?.invoke() ?: PayTool.isSdkEnabled
        // A hook returning true blocks eligibility. Without a hook, any PayTool result other than
        // false also blocks.
        val notBlackArea = blackAreaProvider?.invoke()?.let { !it }
            ?: (PayTool.getInBlackArea() == false)
        isHuawei && enabled && url.isNotBlank() && isIBU && isNewUser && notBlackArea
    }.getOrElse {
        false
    }

    fun shouldShowStyle(styleKey: String): Boolean {
        if (!isEligible()) return false
        // Once the link has been opened, no style shows again. Otherwise a style is hidden when
        // its key's flag is true.
        if (prefs.getBoolean("link_click", false)) return false
        return !prefs.getBoolean(styleKey, false)
    }

    fun openLink(): Boolean {
        if (!isEligible()) return false
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            PaySdk.context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // The flag is written synchronously and only after startActivity succeeded, so a failed
        // launch leaves styles showable.
        prefs.edit(commit = true) { putBoolean("link_click", true) }
        return true
    }

    fun load() {
        if (!configLoaded) fetchConfig()
        // Without a black-area hook, PayTool's check is triggered here so the fallback in
        // isEligible has a value to read.
        if (blackAreaProvider == null) PayTool.ensureBlackAreaChecked()
    }

    /**
     * Any scene other than STYLE_COUNT_DOWN gets a StyleDialog. onDismiss runs when either dialog
     * is dismissed.
     */
    fun show(activity: Activity, scene: String = "STYLE_COMMON", onDismiss: (() -> Unit)? = null) {
        val dialog: BaseDialog
        val listener: DialogInterface.OnDismissListener
        if (scene == "STYLE_COUNT_DOWN") {
            dialog = CountDownDialog(activity)
            listener = DialogInterface.OnDismissListener { onDismiss?.invoke() }
        } else {
            dialog = StyleDialog(activity)
            listener = DialogInterface.OnDismissListener { onDismiss?.invoke() }
        }
        dialog.setOnDismissListener(listener)
        dialog.show()
    }

    private fun fetchConfig() {
        val request = Request.Builder()
            .url("https://link-config.example/config/link.json")
            .get()
            .build()
        httpClient.newCall(request).enqueue(ConfigCallback)
    }

    private object ConfigCallback : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.i("Link", "config load fail.")
        }

        override fun onResponse(call: Call, response: Response) {
            runCatching {
                // The return leaves onResponse itself, because runCatching is inline, so
                // configLoaded stays false.
                val body = response.body?.string() ?: return
                Log.i("Link", body)
                val wholeObject = JSONObject(body)
                // If the key is missing, earlier values are kept but the config is still marked
                // loaded.
                val hostAppObject = wholeObject.optJSONObject(hostAppType)
                if (hostAppObject != null) {
                    enabled = hostAppObject.optBoolean("enable", false)
                    url = hostAppObject.optString("url", "")
                    price = hostAppObject.optInt("price", 10)
                    originalPrice = hostAppObject.optInt("original_price", 990)
                }
                configLoaded = true
            }
        }
    }
}
