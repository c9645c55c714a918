/*
 * Sends every job as a POST through one shared OkHttp client and parses the JSON reply into the
 * listener's result type. Each job runs in the translator's main-thread scope. It switches to the
 * IO dispatcher only for the call and for file writes. A failed call becomes null and then the
 * listener's error callback.
 */
package com.tools.app.request

import android.net.Uri
import android.util.Base64
import com.tools.app.AppContext
import com.tools.app.common.gson
import interceptor.ClientInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/** The client every translation request goes through. */
val translateClient: OkHttpClient by lazy {
    // Application interceptors run in the order they are added, so the host rewrite happens before
    // ClientInterceptor sees the request.
    OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(RequestInterceptor())
        .addInterceptor(ClientInterceptor())
        .build()
}

/** Posts [body] to [url] and reads the JSON answer; null when the server can't be reached or fails. */
suspend fun postJson(url: String, body: RequestBody, headers: Map<String, String> = emptyMap()): JSONObject? =
    withContext(Dispatchers.IO) {
        // A network error, a non-2xx status, a missing body or unparsable JSON all come out as
        // null.
        runCatching {
            val request = Request.Builder().url(url).post(body)
            headers.forEach { (k, v) -> request.header(k, v) }
            translateClient.newCall(request.build()).execute().use {
                if (it.isSuccessful) JSONObject(it.body!!.string()) else null
            }
        }.getOrNull()
    }

/**
 * Translation by a server at [base]: each job posts its input and the languages to base + the
 * job's name. Listeners are called on the main thread.
 */
abstract class OnlineTranslator(protected val base: String) : Translator {

    protected val scope = MainScope()

    /** The credentials this server takes. */
    abstract val headers: Map<String, String>

    private fun form(vararg fields: Pair<String, String>) =
        FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()

    /**
     * The file is read when the request is written. So a missing path fails inside postJson and
     * reaches the listener as an error.
     */
    private fun upload(path: String, from: String, to: String) = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("from", from)
        .addFormDataPart("to", to)
        .addFormDataPart("file", File(path).name, File(path).asRequestBody())
        .build()

    override fun translateText(text: String, from: String, to: String, listener: TextTranslateListener) {
        scope.launch {
            // Text the check refuses is never translated; the listener hears onStart instead.
            if (!TPApi.checkSolution(text)) {
                listener.onStart()
                return@launch
            }
            // The elvis returns listener.onError() from the coroutine, so a failed call never
            // reaches the parsing below.
            val json = postJson(base + "text", form("q" to text, "from" to from, "to" to to), headers)
                ?: return@launch listener.onError()
            val segments = json.getJSONArray("trans_result")
            // A reply with two trans_result entries gives two results, each holding the src and
            // dst of its segment.
            val result = (0 until segments.length()).map {
                TextTranslateResult(segments.getJSONObject(it).getString("src"), segments.getJSONObject(it).getString("dst"))
            }
            // The languages reported are the ones in the reply, which may differ from the ones
            // requested.
            listener.onResult(json.getString("from"), json.getString("to"), result)
        }
    }

    override fun translateSpeech(path: String, from: String, to: String, listener: SpeechTranslateListener) {
        scope.launch {
            val json = postJson(base + "speech", upload(path, from, to), headers) ?: return@launch listener.onError()
            // optString gives an empty string when the reply has no tts.
            listener.onResult(SpeechTranslateResult(json.getString("source"), json.getString("target"), json.optString("tts")))
        }
    }

    /** The picture with the translation pasted on it is kept as a file beside the result. */
    override fun translateImage(path: String, from: String, to: String, listener: TranslationResultListener) {
        scope.launch {
            val json = postJson(base + "image", upload(path, from, to), headers) ?: return@launch listener.onError()
            val result = gson().fromJson(json.toString(), TranslationResult::class.java)
            result.pasteImgPath = withContext(Dispatchers.IO) {
                // The millisecond prefix gives each run its own file name, as in
                // paste/<millis>_photo.jpg.
                val file = File(AppContext.instance.filesDir, "paste/${System.currentTimeMillis()}_${File(path).name}")
                file.parentFile?.mkdirs()
                file.writeBytes(Base64.decode(result.pasteImg, Base64.DEFAULT))
                file.path
            }
            listener.onResult(result)
        }
    }

    override fun translateDocument(uri: Uri, path: String, from: String, to: String, callback: DocTranslateBase) {
        scope.launch {
            val json = postJson(base + "doc", upload(path, from, to), headers) ?: return@launch callback.onFailure()
            val result = gson().fromJson(json.toString(), DocResult::class.java)
            // srcPath is set after parsing, so it replaces any value Gson read from the reply.
            result.srcPath = path
            callback.onSuccess(result)
        }
    }

    override fun release() {
        // Cancelling the children rather than the scope leaves the scope able to launch later
        // jobs.
        scope.coroutineContext.cancelChildren()
    }
}
