/*
 * Checks FlowBus delivery against lifecycle owners built from a LifecycleRegistry set straight to
 * RESUMED, with no activity behind them. Observers are registered and the main looper is idled so
 * that collection starts; then events are posted and the looper is idled again before the checks.
 * The second test posts a value under a string key first, to tell a sticky observer, which also
 * gets the earlier value, from a plain one, which gets only later posts.
 */
package com.tools.app.base

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.tools.app.Event
import com.tools.app.ReportEvent
import com.tools.app.flowbus.FlowBus
import com.tools.app.flowbus.observeEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlowBusTest {

    /**
     * A minimal LifecycleOwner whose state the test moves by hand through registry.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun deliversToLiveObserverAndNotToDestroyedOne() {
        val live = Owner()
        val dying = Owner()
        val liveGot = mutableListOf<Any?>()
        val dyingGot = mutableListOf<Any?>()
        FlowBus.observe(live, ReportEvent.CLOSE_PAGE) { liveGot += it }
        FlowBus.observe(dying, ReportEvent.CLOSE_PAGE) { dyingGot += it }
        // Idled before any post so that both observers are already collecting when events arrive.
        idle()

        // Only this owner is destroyed before the posts; its list must stay empty.
        dying.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        FlowBus.post(ReportEvent.CLOSE_PAGE)
        // A different event on the bus; the live list afterwards shows it is not delivered to a
        // CLOSE_PAGE observer.
        FlowBus.post(ReportEvent.RECORD_SAVED)
        idle()

        assertEquals(listOf<Any?>(ReportEvent.CLOSE_PAGE), liveGot)
        assertEquals(emptyList<Any?>(), dyingGot)
    }

    @Test
    fun valueUnderKeyAndStickyDelivery() {
        // The event class's simple name serves as the string key for posting and observing.
        val key = Event.OfflineLangPackageEvent::class.java.simpleName
        FlowBus.post(key, Event.OfflineLangPackageEvent.downloading())
        idle()

        val sticky = mutableListOf<Any?>()
        val plain = mutableListOf<Any?>()
        val owner = Owner()
        owner.observeEvent(key, isSticky = true) { sticky += it }
        FlowBus.observe(owner, key) { plain += it }
        idle()
        FlowBus.post(key, Event.OfflineLangPackageEvent.installing())
        idle()

        // The sticky observer gets the value posted before it subscribed and then the new one; the
        // plain observer gets only the new one.
        assertEquals(listOf(Event.OfflineLangPackageEvent.downloading(), Event.OfflineLangPackageEvent.installing()), sticky)
        assertEquals(listOf<Any?>(Event.OfflineLangPackageEvent.installing()), plain)
    }
}
