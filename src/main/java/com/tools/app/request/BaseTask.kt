/*
 * progress and cancelled are volatile, so writes from the worker thread are seen by other threads,
 * and only cancel can raise the flag.
 */
package com.tools.app.request

/**
 * A unit of background work: its tag (the language of a package download), its progress in
 * percent, and a cancel flag the work checks.
 */
abstract class BaseTask {
    var tag: Any? = null
    @Volatile
    var progress = 0
    @Volatile
    var cancelled = false
        private set

    fun cancel() {
        cancelled = true
    }
}
