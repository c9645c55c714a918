/*
 * Turns the callback-style TranslationResultListener into a coroutine result: success resumes with
 * the TranslationResult and error resumes with null.
 */
package com.tools.app.v7ui.activity

import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationResultListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ContinuationCallback(
    private val continuation: CancellableContinuation<TranslationResult?>
) : TranslationResultListener {
    override fun onError() {
        // The isActive check skips a continuation that was cancelled or already resumed, so a
        // second callback cannot resume it twice.
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }

    override fun onResult(result: TranslationResult) {
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }
}
