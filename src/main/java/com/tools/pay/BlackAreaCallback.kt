/*
 * Bridges an OkHttp callback to a suspended coroutine: the caller hands in a cancellable
 * continuation, and whichever callback fires resumes it with the parsed result or with null.
 */
package com.tools.pay

import kotlinx.coroutines.CancellableContinuation
import model.BlackAreaResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

/** Resumes with the black-area answer's data, or null on any failure. */
internal class BlackAreaCallback(
    private val continuation: CancellableContinuation<BlackAreaResult?>,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        val result = runCatching {
            // runCatching turns any parse failure (empty body, a body that is not an object, bad
            // data) into null, so the coroutine is still resumed instead of staying suspended.
            val json = com.google.gson.JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
            JSON.get().fromJson(json.get("data"), BlackAreaResult::class.java)
        }.getOrNull()
        if (continuation.isActive) continuation.resume(result)
    }
}
