/*
 * Adds two things to the online translator: an on-device path for text when both language packages
 * are present, and package downloads. run lists a task and executes it on the IO dispatcher. The
 * task reports through FlowBus under the event class's simple name and always removes itself from
 * tasks when it ends.
 */
package com.tools.app.request

import android.content.Context
import android.net.ConnectivityManager
import com.google.mlkit.translate.OnDeviceTranslator
import com.tools.app.AppContext
import com.tools.app.Event.OfflineLangPackageEvent
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.tidText
import com.tools.app.common.tsignText
import com.tools.app.flowbus.FlowBus
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * The app's own translation server. Once both languages' packages are installed and offline mode
 * is on, text is translated on the device with no network.
 */
object ApiTranslator : OnlineTranslator("https://service.example/api/v1/translate/") {

    override val headers get() = mapOf("tid" to tidText, "tsign" to tsignText)

    private val tasks = CopyOnWriteArrayList<TranslateTask>()
    /**
     * Downloads have their own scope, so release, which cancels only the children of scope, leaves
     * them running.
     */
    private val downloads = MainScope()

    override fun translateText(text: String, from: String, to: String, listener: TextTranslateListener) {
        scope.launch {
            if (Data.isPrefVip() && isInstalled(from) && isInstalled(to)) {
                val target = withContext(Dispatchers.IO) { OnDeviceTranslator.translate(text, from, to) }
                // Source and translated lines are paired by position. zip stops at the shorter
                // list, so 3 source lines and 2 translated lines give 2 results.
                listener.onResult(from, to, text.lines().zip(target.lines()) { s, t -> TextTranslateResult(s, t) })
            } else {
                super.translateText(text, from, to, listener)
            }
        }
    }

    fun isDownloading(lang: String) = tasks.any { it.tag == lang }

    fun isAnyDownloading() = tasks.isNotEmpty()

    /**
     * Hands out the live list. Iterating a CopyOnWriteArrayList walks a snapshot, so a task that
     * finishes meanwhile does not break the loop.
     */
    fun activeTasks(): List<TranslateTask> = tasks

    /**
     * Only raises each task's flag; the download notices it at its next progress callback.
     */
    fun cancel(lang: String) = tasks.filter { it.tag == lang }.forEach { it.cancel() }

    fun isOnlineAvailable(): Boolean {
        val manager = AppContext.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * A task that downloads the package of [lang] into its folder; [onStart] runs on the main
     * thread as the download starts. OfflineLangPackageEvent tells the screens what it is doing.
     */
    fun download(lang: String, onStart: (() -> Unit)? = null): TranslateTask = object : TranslateTask() {
        override fun execute() {
            val key = OfflineLangPackageEvent::class.java.simpleName
            // onStart is posted to the main thread while the download itself carries on in the
            // background.
            AppContext.mainHandler().post { onStart?.invoke() }
            FlowBus.post(key, OfflineLangPackageEvent.downloading())
            val url = base + "package?lang=$lang"
            val request = Request.Builder().url(url).apply { headers.forEach { (k, v) -> header(k, v) } }.build()
            val bytes = runCatching {
                translateClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    ProgressResponseBody(url, response.body, object : ProgressListener {
                        override fun onProgress(url: String, bytes: Long, contentLength: Long, complete: Boolean) {
                            // Percent from the bytes read: 512 of 2048 gives 25. An unknown length
                            // (0 or less) leaves progress as it was.
                            if (contentLength > 0) progress = (bytes * 100 / contentLength).toInt()
                            // The thrown IOException ends the read, and runCatching turns it into
                            // null bytes, so nothing is installed.
                            if (cancelled) throw IOException("download of $lang cancelled")
                        }
                    }).bytes()
                }
            }.getOrNull()
            try {
                if (bytes != null && !cancelled) {
                    FlowBus.post(key, OfflineLangPackageEvent.installing())
                    val dir = Translator.modelDir(lang)
                    dir.mkdirs()
                    File(dir, Translator.MODEL_FILE).writeBytes(bytes)
                    EventLogger.setOfflineEnabled(lang, true)
                }
            } finally {
                // a failed write still ends the download
                tasks.remove(this)
                // Every run ends with a refresh event, whether the package was installed, failed
                // or was cancelled.
                FlowBus.post(key, OfflineLangPackageEvent.refreshEvent())
            }
        }
    }

    fun run(task: TranslateTask) {
        // The task is listed before it is launched, so isDownloading is already true when run
        // returns.
        tasks.add(task)
        downloads.launch(Dispatchers.IO) { task.execute() }
    }
}
