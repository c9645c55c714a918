/*
 * Wraps an OkHttp response body so that every read from its source reports cumulative progress,
 * tagged with the URL, to a ProgressListener. Length and media type are passed through from the
 * wrapped body, and a missing body gives an empty source that never reports progress.
 */
package com.tools.app.request

import okhttp3.MediaType
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

class ProgressResponseBody(
    val url: String,
    private val body: ResponseBody?,
    val progressListener: ProgressListener
) : ResponseBody() {

    override fun contentLength(): Long {
        return body?.contentLength() ?: -1
    }

    override fun contentType(): MediaType? {
        return body?.contentType()
    }

    override fun source(): BufferedSource {
        if (null == body) {
            return "".toResponseBody(null).source()
        }
        // The counter belongs to this call of source(), so each later call starts counting again
        // at zero.
        var totalBytesRead = 0L
        return object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                if (bytesRead != -1L) {
                    totalBytesRead += bytesRead
                }
                // This runs on every read, including the final read that returns -1 and reports
                // complete as true; contentLength may be -1 when the length is unknown.
                progressListener.onProgress(
                    url,
                    totalBytesRead,
                    contentLength(),
                    bytesRead == -1L
                )
                return bytesRead
            }
        }.buffer()
    }
}
