/*
 * Gives the pay module one process-wide scope on the main thread; SupervisorJob keeps one failed
 * launch from cancelling the others.
 */
package com.tools.pay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Scope of the pay module's background work; lives as long as the process. */
internal object PayLifecycleGuard {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
