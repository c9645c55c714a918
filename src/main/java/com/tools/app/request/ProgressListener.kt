/*
 * Callback that receives the cumulative bytes read, the total length and a completion flag for a
 * URL.
 */
package com.tools.app.request

interface ProgressListener{
    fun onProgress(url: String, bytes: Long, contentLength: Long, complete: Boolean)
}
