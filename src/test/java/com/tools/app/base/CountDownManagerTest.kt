/*
 * Drives CountDownManager on Robolectric's paused main looper and moves virtual time forward with
 * idleFor instead of waiting. First, a 3 s countdown with 1 s ticks must end with its finish
 * callback. Then two starts on the same page check that the second replaces the first, and that
 * destroying the page silences the one left running.
 */
package com.tools.app.base

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.tools.app.CountDownManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CountDownManagerTest {

    @Test
    fun countsDownUntilFinishedAndStopsWithItsPage() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val events = mutableListOf<String>()
        CountDownManager.start(controller.get(), 3000L, 1000L, { events += "tick" }, { events += "done" })
        // 4 s of looper time covers the 3000 ms total plus slack, so the finish callback must have
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("done", events.last())
        // Only a lower bound of two ticks is checked, not an exact count.
        assertEquals(true, events.count { it == "tick" } >= 2)

        // A second start replaces the first; destroying the page stops it.
        events.clear()
        CountDownManager.start(controller.get(), 10_000L, 1000L, { events += "old" }, { events += "old done" })
        CountDownManager.start(controller.get(), 10_000L, 1000L, { events += "tick" }, { events += "done" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        // Destroyed 2.5 s into a 10 s countdown, well before it would finish on its own.
        controller.pause().stop().destroy()
        val seen = events.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        // Another 20 s of looper time adds no events, so neither tick nor finish runs after
        // destroy.
        assertEquals(seen, events.size)
        assertEquals(false, events.any { it.startsWith("old") })
    }
}
