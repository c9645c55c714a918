package com.tools.app.audio

import android.webkit.MimeTypeMap
import com.tools.app.AppContext
import com.tools.app.request.postJson
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.FormBody

object AudioHelper {

    private val scope = MainScope()

    /** Asks the server to speak [text] in [lang]; [callback] gets the audio's URL, or "" when none came. */
    fun requestTts(text: String, lang: String, callback: (String) -> Unit) {
        scope.launch {
            val body = FormBody.Builder().add("text", text).add("lang", lang).build()
            val json = postJson("https://service.example/api/v1/translate/tts", body)
            callback(json?.optString("url").orEmpty())
        }
    }

    fun getMimeType(path: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "application/octet-stream"

    /** Where the download of [url] is kept: one file per URL in the cache folder. */
    fun getCachedPath(url: String, ext: String): String {
        val name = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val dir = File(AppContext.instance.cacheDir, "audio")
        dir.mkdirs()
        return File(dir, "$name.$ext").path
    }
}
