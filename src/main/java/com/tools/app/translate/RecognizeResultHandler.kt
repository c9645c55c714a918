/*
 * Resumes a suspended caller with the module's images on success, or with null on failure. As a
 * (Boolean) -> Unit it fits Callbacks.onResult.
 */
package com.tools.app.translate

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 识别结果处理回调
 */
class RecognizeResultHandler(
    private val continuation: CancellableContinuation<List<String>?>,
    private val module: OcrModule
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            continuation.resume(module.images)
        } else {
            continuation.resume(null)
        }
    }
}
