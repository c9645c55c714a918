/*
 * Turns an activity's pause-then-resume cycle into a suspension point. A lifecycle observer
 * records ON_PAUSE, and on the next ON_RESUME after it, removes itself and resumes the coroutine.
 * It resumes with a job launched in the activity's lifecycleScope, which brackets
 * PayCallbackHolder.awaitResume between PaySdk's begin and end webpage calls. ON_DESTROY and
 * cancellation also remove the observer. Any throwable, including destruction, is caught and
 * clears PayCallbackHolder.pendingJob.
 */
package com.tools.pay.platform

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tools.pay.PayCallbackHolder
import com.tools.pay.PaySdk
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

// Suspends until the activity comes back after having been paused, then starts the follow-up job.
internal suspend fun Activity.waitForResume() {
        try {
            // The Job is discarded, so the function returns once the job is launched, not when it
            // finishes.
            suspendCancellableCoroutine<Job> {
                // For an activity that is not a LifecycleOwner, this cast throws, and the outer
                // catch handles it.
                val lifecycleOwner: LifecycleOwner = this as LifecycleOwner
                var onPause = false
                val observer = object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_PAUSE) {
                            onPause = true
                        } else if (event == Lifecycle.Event.ON_RESUME) {
                            // A resume with no earlier pause is ignored. This includes the
                            // ON_RESUME that adding an observer to an already-resumed activity
                            // dispatches.
                            if (!onPause) return
                            lifecycleOwner.lifecycle.removeObserver(this)
                            // This check keeps the coroutine from being resumed after it was
                            // cancelled or already completed.
                            if (!it.isActive) return
                            it.resumeWith(runCatching {
                                lifecycleOwner.lifecycleScope.launch {
                                    PaySdk.beginAlipayWebpage(this@waitForResume)
                                    PayCallbackHolder.awaitResume()
                                    PaySdk.endAlipayWebpage(this@waitForResume)
                                }
                            })
                        } else if (event == Lifecycle.Event.ON_DESTROY) {
                            lifecycleOwner.lifecycle.removeObserver(this)
                            if (!it.isActive) return
                            it.resumeWithException(LifecycleDestroyedException())
                        }
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                // Removing the observer on cancellation stops a later lifecycle event from
                // touching a finished continuation.
                it.invokeOnCancellation {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            PayCallbackHolder.pendingJob?.cancel(-1)
            PayCallbackHolder.pendingJob = null
        }
    }
