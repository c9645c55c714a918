/*
 * Lets one pay that waits on an outside web page be ended from elsewhere: purchase sets
 * pendingJob, completes it with a code once the user is back, and awaitResume lets other code wait
 * for that completion.
 */
package com.tools.pay

import kotlinx.coroutines.CompletableDeferred

/** The pay that is waiting for its outcome while the user is on a pay web page. */
internal object PayCallbackHolder {
    /**
     * Only one pay is tracked; setting a new one replaces the last.
     */
    var pendingJob: PendingPay? = null

    /** Suspends until the pending pay has ended; returns at once when there is none. */
    suspend fun awaitResume() {
        pendingJob?.result?.await()
    }

    class PendingPay {
        val result = CompletableDeferred<Int>()

        /** Ends the pay with code (0 paid, anything else not). */
        fun cancel(code: Int) {
            result.complete(code)
        }
    }
}
