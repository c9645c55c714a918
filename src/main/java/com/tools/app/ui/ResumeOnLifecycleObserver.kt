/*
 * Reloads the PDF when the fragment resumes after a pause, then resumes the waiting coroutine with
 * the result.
 */
package com.tools.app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class ResumeOnLifecycleObserver(
    private val owner: LifecycleOwner,
    private val continuation: CancellableContinuation<Unit>,
    private val fragment: PdfViewFragment,
    private val url: String,
    private val format: String,
) : LifecycleEventObserver {
    /**
     * Adding an observer replays events up to the current state, including ON_RESUME, so only a
     * resume that follows a pause counts.
     */
    private var paused = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (paused) {
                    owner.lifecycle.removeObserver(this)
                    // runCatching hands any exception from loadFile to the coroutine instead of
                    // throwing it here.
                    continuation.resumeWith(runCatching {
                        fragment.loadFile(url, format)
                    })
                }
            }

            Lifecycle.Event.ON_PAUSE -> {
                paused = true
            }

            // Destruction ends the wait with an exception so the coroutine does not stay
            // suspended.
            Lifecycle.Event.ON_DESTROY -> {
                owner.lifecycle.removeObserver(this)
                continuation.resumeWithException(LifecycleDestroyedException())
            }

            else -> {
                // ignore
            }
        }
    }

}
