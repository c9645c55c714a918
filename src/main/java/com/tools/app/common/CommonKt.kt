/*
 * Shared top-level helpers for the translator app, covering usage and VIP gating, SKU price and
 * text formatting, page launching, file sharing, clipboard access, permissions, unit formatting
 * and TTS playback. Gating runs from EventLogger.freeUseCount through isWithinDailyLimit and
 * isPromoEligible into requireVipAccess, which either lets the caller continue or opens a purchase
 * page chosen by the skin style. SKU helpers pick a price source by payPlatform and feature flags,
 * and read optional fields from the SKU's extra JSON, giving null when it cannot be parsed. The
 * speak extensions play a stored TTS URL when one is usable; otherwise they request one, save it
 * on the entity through its DAO and then play it. Most helpers reach the application through
 * AppContext or App.getInstance(), so those must be ready first.
 */
package com.tools.app.common

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.App
import com.zenlenor.king.translator.WebViewPage
import com.zenlenor.king.translator.ex.activity.PurchasePage
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.AppContext
import com.tools.app.PermissionTool
import com.tools.app.R
import com.tools.app.audio.AudioHelper
import com.tools.app.audio.AudioPlayer
import com.tools.app.db.AppDatabase
import com.tools.app.db.Chat
import com.tools.app.db.Translate
import com.tools.app.db.Translate7
import com.tools.app.request.TranslationResult
import com.tools.app.request.isOfflineEnabled
import com.tools.app.utils.ResourceUtils
import com.tools.app.v7ui.dialog.MessageDialog
import com.tools.pay.platform.PayPlatformHelper
import com.tools.pay.platform.getHuaweiDisplayPrice
import com.tools.pay.platform.getHuaweiOriginalPrice
import com.tools.pay.platform.getHuaweiPrice
import kotlinx.coroutines.CancellableContinuation
import paymodel.Skus
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors
import kotlin.coroutines.resume

/**
 * Cached pool that starts threads on demand and reuses idle ones, with no upper bound on thread
 * count.
 */
val threadPool = Executors.newCachedThreadPool()
fun getCurrencySymbol() = "\u00a5"

/**
 * Read from resources on first access only; requireVipAccess compares it against getStyleV7() to
 * choose the purchase page.
 */
private val SKIN by lazy { AppContext.getContext().getString(R.string.skin_style) }
fun getSkinStyle() = SKIN

fun getStyleV4() = "V4"
fun getStyleV2() = "V2"
fun getStyleV3() = "V3"
fun getStyleV5() = "V5"
fun getStyleV6() = "V6"
fun getStyleV7() = "V7"
fun getStyleV8() = "V8"
fun getExtraKey() = "extra"
val extra2Key = "extra2"
val extra3Key = "extra3"
/**
 * This and the other eager top-level vals are read when this file's class first loads, so
 * AppContext.getContext() must already work before any member here is touched; SKIN is lazy and waits
 * until first read.
 */
val bdiText = AppContext.getContext().getString(R.string.bdi)

val bdkText = AppContext.getContext().getString(R.string.bdk)

val bdsText = AppContext.getContext().getString(R.string.bds)
val tidText = AppContext.getContext().getString(R.string.tid)

val tsignText = AppContext.getContext().getString(R.string.tsign)

/**
 * True while the stored free-use count is below maxItemCount; with the current flags the limit is
 * 20, so a count of 19 passes and 20 fails.
 */
val isWithinDailyLimit
    get() = EventLogger.freeUseCount < maxItemCount

/**
 * Adds one to the persisted counter through EventLogger's property; the check in
 * isWithinDailyLimit reads the same value.
 */
fun incrementCounter() {
    EventLogger.freeUseCount = EventLogger.freeUseCount + 1

}

/**
 * Because isEnabledFlag is always true, this yields 20.
 */
val maxItemCount
    get() = if (isEnabledFlag) {
        20
    } else {
        3
    }
/**
 * Evaluates to 300.
 */
fun getDurationLimit() = 5 * 60L

/**
 * Uses contains, so the same adapter instance is never registered twice, even if this is called on
 * every bind or refresh.
 */
fun ConcatAdapter.addAdapterIfAbsent(adapter: RecyclerView.Adapter<*>) {
    if (!adapters.contains(adapter)) {
        addAdapter(adapter)
    }
}

fun getScreenHeight(context: Context): Int {
    return context.resources.displayMetrics.heightPixels
}

fun getScreenWidth(context: Context): Int {
    return context.resources.displayMetrics.widthPixels
}

fun Skus.SkuInfo.isSkuTypeTwo(): Boolean = skuType == 2
val isRestrictedFlag
    get() = false
val isEnabledFlag
    get() = true
/**
 * Since isEnabledFlag returns true, the result is just isWithinDailyLimit.
 */
fun isPromoEligible() =
    if (isEnabledFlag) {
        isWithinDailyLimit
    } else {
        "huawei" in arrayOf("xiaomi", "oppo", "qq", "baidu")
                && !isPremiumOrVerified()
                && isWithinDailyLimit
    }
/**
 * True when either the report SDK flag or the locally stored verified flag is set.
 */
fun isPremiumOrVerified(): Boolean {
    return FunReportSdk.getInstance().isIbuOfTranslate() || EventLogger.isVerified
}

fun getStringById(@StringRes stringRes: Int): String {
    return AppContext.getContext().getString(stringRes)
}

/**
 * Huawei pricing is used only when payPlatform is 5 and Huawei pay is enabled, and
 * PayPlatformHelper pricing only when payPlatform is 7 and platform pay is enabled; any other
 * combination falls back to the SKU's own price field.
 */
fun Skus.SkuInfo.formatPriceYuan(): String {
    return if (payPlatform == 5 && Features.FeatureFlags.isHuaweiPayEnabled()) {
        getHuaweiPrice(this).fenToYuan
    } else if (payPlatform == 7 && Features.FeatureFlags.isPlatformPayEnabled()) {
        PayPlatformHelper.getPrice(this).fenToYuan
    } else {
        price.fenToYuan
    }
}

/**
 * Returns null for missing or empty extra, malformed JSON, or JSON without "sku_badge", because
 * getString throws and the catch turns that into null.
 */
fun Skus.SkuInfo.getSkuBadge(): String? {
    return if (extra.isNullOrEmpty()) {
        null
    } else {
        try {
            JSONObject(extra!!).getString("sku_badge")
        } catch (e: Exception) {
            null
        }
    }
}
fun openPrivacyPolicy(context: Context) {
    WebViewPage.start(
        context,
        context.getString(R.string.privacy),
        context.getString(R.string.privacy_policy_url)
    )
}

fun openTerms(context: Context) {
    WebViewPage.start(
        context,
        context.getString(R.string.terms),
        context.getString(R.string.user_agreement_url)
    )
}

fun openVipSubscribe(context: Context) {
    WebViewPage.start(
        context,
        context.getString(R.string.vip_subscribe_text),
        context.getString(R.string.vip_subscribe_url)
    )
}

fun openVipTerms(context: Context) {
    WebViewPage.start(
        context,
        context.getString(R.string.vip_terms_text),
        context.getString(R.string.vip_terms_url)
    )
}
/**
 * Maps the period code to a Chinese unit label; for example, 2 gives "月" (month), and any unlisted
 * code such as 3 gives an empty string.
 */
fun Skus.SkuInfo.getPeriodUnit(): String {
    return when (period) {
        0 -> "年"
        1 -> "季度"
        2 -> "月"
        4 -> "终身"
        5 -> "周"
        else -> ""
    }
}

/**
 * The authority string must match the FileProvider declared for the app, or getUriForFile throws;
 * runCatching absorbs that and any start failure, so the call then does nothing.
 */
fun shareFile(path: String, type: String = "*/*", componentName: ComponentName? = null) {
    runCatching {
        Intent().apply {
            // A null componentName leaves the target open, so the chooser lists every app that
            // accepts the type.
            component = componentName
            this.type = type

            val uri = FileProvider.getUriForFile(
                App.getInstance(),
                "${App.getInstance().packageName}.translator.FILE_PROVIDER",
                File(path)
            )

            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 关键权限
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }.let {
            Intent.createChooser(it, "分享至").apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 在非 Activity 中启动必须添加
            }
        }.also {
            App.getInstance().startActivity(it)
        }
    }
}

/**
 * Every path is converted inside the same runCatching, so one file that cannot be mapped cancels
 * the whole share.
 */
fun shareFiles(results: List<TranslationResult>, type: String = "*/*", componentName: ComponentName? = null) {
    runCatching {
        Intent().apply {
            component = componentName
            this.type = type
            val uris = ArrayList<Uri>()
            results.forEach {
                uris.add(
                    FileProvider.getUriForFile(
                        App.getInstance(),
                        "${App.getInstance().packageName}.translator.FILE_PROVIDER",
                        File(it.pasteImgPath)
                    )
                )
            }
            action = Intent.ACTION_SEND_MULTIPLE
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 关键权限
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }.let {
            Intent.createChooser(it, "分享至").apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 在非 Activity 中启动必须添加
            }
        }.also {
            App.getInstance().startActivity(it)
        }
    }
}
fun List<TranslationResult>.shareFilesToApp(mimeType: String = "*/*", componentName: ComponentName? = null) =
    shareFiles(this, mimeType, componentName)

/**
 * Prefers "sku_purchase_desc" over "sku_desp" when both exist; missing extra, bad JSON or neither
 * key gives null.
 */
fun Skus.SkuInfo.getPurchaseDesc(): String? {
    return if (extra.isNullOrEmpty()) {
        null
    } else {
        try {
            JSONObject(extra!!).run {
                when {
                    has("sku_purchase_desc") -> getString("sku_purchase_desc")
                    has("sku_desp") -> getString("sku_desp")
                    else -> null
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * Uses system display density and rounds half up; for example, 10 dp at density 2.75 gives 27.5 +
 * 0.5 = 28 px.
 */
fun dpToPx(dp: Int): Int {
    val density = Resources.getSystem().displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

/**
 * Calls the callback at once on Android 10+ or when the permission is already held, after a grant
 * otherwise, and never when the request is denied.
 */
fun ensureWriteStoragePermission(activity: FragmentActivity, callback: () -> Unit) {
    // Android 10+ 直接允许访问应用沙盒外公共目录（无需权限）
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        callback()
        return
    }
    // Android 9及以下处理存储权限
    if (PermissionTool.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        callback()
    } else {
        PermissionTool.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            activity.getString(R.string.permission_apply_external_storage),
            { callback() },
            { permanentlyDenied ->
                // 曾选择"不再询问"，引导跳转应用设置页
                if (permanentlyDenied) {
                    // 跳转应用权限设置页
                    MessageDialog(activity)
                        .setMessage(activity.getString(R.string.permission_to_settings, "存储"))
                        .setPositiveButton(activity.getString(R.string.go_to_setting)) {
                            // 直接跳转
                            PermissionTool.openAppSettings()

                        }
                        .show()
                } else {
                    // 提示授权
                    toastByResource(R.string.plz_grant_storage)
                }
            })
    }
}
/**
 * 根据文件字节大小自动选择适合的单位
 * @return 文件大小的可读字符串表示，例如 "1.20KB", "2.50MB" 等
 */
fun formatFileSize(size: Long): String {
    // Worked examples: 512 gives "512B", 1229 gives 1229 / 1024 = "1.20KB", and 1048576 gives
    // "1.00MB"; the formatting uses the default locale.
    return when {
        size < 1024 -> "${size}B" // 小于1KB，显示B
        size < 1024 * 1024 -> {
            val sizeInKB = size.toFloat() / 1024
            "${String.format("%.2f", sizeInKB)}KB" // 大于1KB但小于1MB，显示KB
        }
        else -> {
            val sizeInMB = size.toFloat() / (1024 * 1024)
            "${String.format("%.2f", sizeInMB)}MB" // 大于1MB，显示MB
        }
    }
}

/**
 * Adds a leading zero below 10, so 7 becomes "07" while 12 stays "12".
 */
fun padTwoDigits(number: Long): String {
    return if (number < 10) "0$number" else "$number"
}



fun Intent.extractUris(): List<Uri> {
        // A set keeps each URI once while preserving insertion order, so data comes first and a
        // clip item equal to data is not repeated.
        val uris = mutableSetOf<Uri>()
        // 1. 处理 Intent.data
        data?.let { uris.add(it) }
        // 2. 处理 ClipData（包含多文件）
        val clipData = clipData
        // Returns early only when neither source has anything; a clip item with a null uri is
        // skipped below.
        if (clipData == null && uris.isEmpty()) {
            return emptyList()
        }
        clipData?.let {
            for (i in 0 until it.itemCount) {
                it.getItemAt(i).uri?.let { uri -> uris.add(uri) }
            }
        }

        return uris.toList()

    }

/**
 * Chooses its price source by the same rules as formatPriceYuan, but reads the original
 * (pre-discount) price at each source.
 */
fun Skus.SkuInfo.formatOriginalPriceYuan(): String {
    return if (payPlatform == 5 && Features.FeatureFlags.isHuaweiPayEnabled()) {
        getHuaweiOriginalPrice(this).fenToYuan
    } else if (payPlatform == 7 && Features.FeatureFlags.isPlatformPayEnabled()) {
        PayPlatformHelper.getOriginalPrice(this).fenToYuan
    } else {
        originalPrice.fenToYuan
    }
}

/**
 * The Huawei and platform branches read display prices, while the fallback uses the plain price
 * field, so on other platforms this matches formatPriceYuan.
 */
fun Skus.SkuInfo.formatDisplayPriceYuan(): String {
    return if (payPlatform == 5 && Features.FeatureFlags.isHuaweiPayEnabled()) {
        getHuaweiDisplayPrice(this).fenToYuan
    } else if (payPlatform == 7 && Features.FeatureFlags.isPlatformPayEnabled()) {
        PayPlatformHelper.getDisplayPrice(this).fenToYuan
    } else {
        price.fenToYuan
    }
}

/**
 * Returns null for missing or empty extra, malformed JSON, or JSON without "subscribe_btn_text".
 */
fun Skus.SkuInfo.getSubscribeButtonText(): String? {
    return if (extra.isNullOrEmpty()) {
        null
    } else {
        try {
            JSONObject(extra!!).let { json ->
                if (json.has("subscribe_btn_text")) {
                    json.getString("subscribe_btn_text")
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}


fun Chat.speak(start: (() -> Unit)? = null, end: (() -> Unit)? = null) {
    if (!isSpeakable()) return
    if (ResourceUtils.isAvailable(targetTTS)) {
        // 有在线合成音，直接播放
        AudioPlayer.play(targetTTS, start, end)
    } else {
        // 没有在线合成音，则尝试申请在线合成音
        // The first non-empty URL is cached on the entity and saved before playing, so the next
        // call plays directly; an empty URL plays nothing and never calls start or end.
        AudioHelper.requestTts(target, toLang
        ) { speakUrl ->
            if (speakUrl.isNotEmpty()) {
                targetTTS = speakUrl
                AppDatabase.getInstance().voiceTranslationDao()
                    .update(this)
                AudioPlayer.play(speakUrl, start, end)
            }
        }
    }
}
fun speakTranslationWithText(item: Translate7, text: String, start: (() -> Unit)?, end: (() -> Unit)?) = item.speak(text, start, end)

/**
 * Unlike Chat.speak and Translate.speak, this requests TTS for the passed text rather than the
 * stored target, and shows a toast when the returned URL is empty.
 */
fun Translate7.speak(text: String, start: (() -> Unit)?,  end: (() -> Unit)?) {
    if (!canSpeakTranslate7()) return
    if (ResourceUtils.isAvailable(targetTTS)) {
        // 有在线合成音，直接播放
        AudioPlayer.play(targetTTS, start, end)
    } else {
        // 没有在线合成音，则尝试申请在线合成音
        AudioHelper.requestTts(text, toLang
        ) { speakUrl ->
            if (speakUrl.isNotEmpty()) {
                // Storing the URL and updating through translate7Dao lets the next call use the
                // cached TTS branch instead of another request.
                targetTTS = speakUrl
                AppDatabase.getInstance().translate7Dao().update(this)
                AudioPlayer.play(speakUrl, start, end)
            } else {
                showToast("语音生成中, 暂时无法播放")
            }
        }
    }
}

/**
 * The callback runs after the TTS request; an empty URL is ignored silently, so start and end
 * never fire in that case.
 */
fun Translate.speak(start: (() -> Unit)? = null, end: (() -> Unit)? = null) {
    if (!canSpeakTranslate()) return

    if (ResourceUtils.isAvailable(targetTTS)) {
        // 有在线合成音，直接播放
        AudioPlayer.play(targetTTS, start, end)
    } else {
        // 没有在线合成音，则尝试申请在线合成音
        AudioHelper.requestTts(
            target,
            toLang
        ) { speakUrl ->
            if (speakUrl.isNotEmpty()) {
                targetTTS = speakUrl
                AppDatabase.getInstance().translateDao()
                    .update(this)
                AudioPlayer.play(speakUrl, start, end)
            }
        }
    }
}

fun getColorRes(@ColorRes color: Int): Int {
    return ContextCompat.getColor(AppContext.getContext(), color)
}
/**
 * Type 0 is text, 1 voice, 2 image and 3 document, with text as the fallback. A lang of "auto"
 * passes whenever the chosen list has at least one entry.
 */
fun hasLanguageForType(type: Int, lang: String): Boolean {
    val list = when (type) {
        0 -> Languages.commonLanguages() + Languages.textLanguages()
        1 -> Languages.voiceLanguages()
        2 -> Languages.commonLanguages() + Languages.imageLanguages()
        3 -> Languages.documentLanguages()
        else -> Languages.textLanguages()
    }
    return list.any { it.code == lang || lang == "auto" }
}

fun isLanguageAvailable(lang: String): Boolean {
    // A code not in the map yields null, so the result is false.
    val language = Languages.languageMap()[lang]
    return language?.isOfflineSupport == true
}
/**
 * Strips full-width parentheses from the Chinese name; an unknown code gives an empty string.
 */
fun cleanLanguageName(lang: String): String {
    return Languages.languageMap()[lang]?.chineseName?.let {
        it.replace(Regex("[（）]"), "")
    }.orEmpty()
}
fun getLanguageCount(): Int {
    return Languages.languageMap().size
}
val isNotConfigured
    get() = false

val isLegacyFlag
    get() = false


/**
 * Returns true and invokes the callback with false when the user is VIP or still promo-eligible.
 * Otherwise it opens PurchasePage for skin V7 or VipPage for any other skin, returns false, and
 * passes the pages a lambda that invokes the callback with true.
 */
fun requireVipAccess(context: Context, from: String = "", isVipCallback: ((Boolean) -> Unit)? = null): Boolean {
    return if (Data.isUserVip() || isPromoEligible()) {
        isVipCallback?.invoke(false)
        true
    } else {
        when (SKIN) {
            getStyleV7() -> PurchasePage.start(context, from) {
                isVipCallback?.invoke(true)
            }

            else -> VipPage.start(context, from) {
                isVipCallback?.invoke(true)
            }
        }
        false
    }
}
/**
 * isOfflineEnabled, a stored TTS URL, or a target of "zh" or "en" each make the item speakable;
 * for other targets the item is speakable only once a URL has been saved.
 */
fun Translate7.canSpeakTranslate7(): Boolean {
    return isOfflineEnabled() || targetTTS.isNotEmpty() || toLang == "zh" || toLang == "en"
}
fun Translate.canSpeakTranslate(): Boolean {
    return isOfflineEnabled() || targetTTS.isNotEmpty() || toLang == "zh" || toLang == "en"
}
/**
 * Reads the stored count, saves count + 1 and returns it; for example, a stored 4 becomes 5 and 5
 * is returned.
 */
fun nextSequenceNumber(type: String): Long {
    return EventLogger.getCount(type).let {
        EventLogger.setCount(type, it + 1)
        it + 1
    }
}

/**
 * Unlike the Translate checks, offline support is not considered here.
 */
fun Chat.isSpeakable(): Boolean {
    return targetTTS.isNotEmpty() || toLang == "zh" || toLang == "en"
}

fun copyToClipboard(text: String) {
    // The toast is shown only when the clipboard service is obtained as a ClipboardManager.
    val clipboardManager = App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboardManager?.let {
        val clipData = ClipData.newPlainText("copy", text)
        it.setPrimaryClip(clipData)
        toastByResource(R.string.copy_success)
    }
}

fun copyToClipboardWithToast(context: Context, content: String, label: String = "content", toast: String = "") {
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboardManager?.let {
        val clipData = ClipData.newPlainText(label, content)
        it.setPrimaryClip(clipData)
        // An empty toast string falls back to the copy_success resource.
        showToast(toast.ifEmpty { context.getString(R.string.copy_success) }, duration = 0)
    }
}


/**
 * Resuming a continuation that is no longer active (for example, cancelled or already resumed) is
 * skipped, so late or repeated callbacks can call this without checking first.
 */
fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) {
        resume(value)
    }
}

/**
 * Days are dropped by the modulo; for example, 3725000 ms gives 3725 s, which is 1 h 2 m 5 s, and
 * 90000000 ms gives 90000 % 86400 = 3600 s, which is 1 h 0 m 0 s.
 */
fun splitDurationHms(millis: Long): LongArray {
    // 当天内的总秒数
    val totalSeconds = (millis / 1000) % 86400
    // 小时
    val hours = totalSeconds / 3600
    // 分钟
    val minutes = (totalSeconds % 3600) / 60
    // 秒
    val seconds = totalSeconds % 60

    return longArrayOf(hours, minutes, seconds)
}
