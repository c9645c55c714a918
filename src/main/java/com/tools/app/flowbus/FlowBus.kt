/*
 * Routes events by key through one replaying shared flow per key. Each flow is created on the
 * first post or observe of its key and kept for the life of the process. post emits without
 * suspending, and observe collects in the owner's lifecycleScope. A non-sticky observer skips the
 * value that was already cached when it registered.
 */
package com.tools.app.flowbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * An event bus over shared flows, one per key. Each key keeps its last value: a sticky observer
 * gets it on registration, any other only what is posted later. Observers run in the owner's
 * lifecycleScope, so a destroyed owner receives nothing.
 */
object FlowBus {
    private val flows = ConcurrentHashMap<Any, MutableSharedFlow<Any?>>()

    /**
     * getOrPut on the concurrent map means that callers racing on one key end up with the same
     * flow.
     */
    private fun flowOf(key: Any) =
        flows.getOrPut(key) { MutableSharedFlow(replay = 1, extraBufferCapacity = 64) }

    /** Posts [value] under [key]; a lone event is its own key. */
    fun post(key: Any, value: Any? = key) {
        flowOf(key).tryEmit(value)
    }

    fun observe(owner: LifecycleOwner, key: Any, sticky: Boolean = false, block: (Any?) -> Unit) {
        val flow = flowOf(key)
        // replayCache holds at most one value. So a non-sticky observer of a key that was posted
        // once before drops that value and starts with the next post.
        val events = if (sticky) flow else flow.drop(flow.replayCache.size)
        owner.lifecycleScope.launch {
            events.collect { block(it) }
        }
    }
}

fun post(key: Any, value: Any? = key) = FlowBus.post(key, value)

fun observe(owner: LifecycleOwner, key: Any, sticky: Boolean = false, block: (Any?) -> Unit) =
    FlowBus.observe(owner, key, sticky, block)

fun LifecycleOwner.observeEvent(key: Any, isSticky: Boolean = false, block: (Any?) -> Unit) =
    FlowBus.observe(this, key, isSticky, block)
