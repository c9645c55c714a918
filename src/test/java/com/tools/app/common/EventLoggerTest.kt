/*
 * Checks that EventLogger's flags, counters and per-language offline marks reach the event_logger
 * preferences file on disk, not only its in-memory copy. reread waits for queued writes with
 * QueuedWork.waitToFinish, then builds a new SharedPreferencesImpl on that file through
 * reflection, which reads it afresh as a new process would. The test then checks the getters,
 * pendingCount as pay state changes, and that clear removes the stored privacy flag.
 */
package com.tools.app.common

import android.app.Application
import android.app.QueuedWork
import android.content.SharedPreferences
import com.tools.app.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventLoggerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.setup(app)
    }

    /** What a restarted process sees: the preferences file read afresh from disk. */
    private fun reread(name: String): SharedPreferences {
        // Drains the writes still queued by apply(); without this, the file could lack the latest
        // values.
        QueuedWork.waitToFinish()
        val file = File(app.dataDir, "shared_prefs/$name.xml")
        // SharedPreferencesImpl is a hidden framework class, so its file-and-mode constructor is
        // reached by reflection; mode 0 is passed.
        val impl = Class.forName("android.app.SharedPreferencesImpl")
            .getDeclaredConstructor(File::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }
        return impl.newInstance(file, 0) as SharedPreferences
    }

    @Test
    fun flagsAndCountersAreWrittenToDiskAndReadBack() {
        assertFalse(EventLogger.isPrivacyAccepted())
        assertEquals(0, EventLogger.pendingCount())
        EventLogger.setPrivacyAccepted(true)
        // A read-modify-write from 0, so 2 must be stored.
        EventLogger.freeUseCount = EventLogger.freeUseCount + 2
        EventLogger.firstLaunchTime = 1234L
        EventLogger.setOfflineEnabled("ja", true)
        EventLogger.setDebugMode(true)
        EventLogger.setPayState("vip_year")
        EventLogger.logEvent("TRANSLATE", 3L)
        // logEvent adds 3, then setCount writes getCount plus 2, so 5 is stored under
        // count_TRANSLATE.
        EventLogger.setCount("TRANSLATE", EventLogger.getCount("TRANSLATE") + 2)

        val disk = reread("event_logger")
        assertTrue(disk.getBoolean("privacy_accepted", false))
        assertEquals(2, disk.getInt("free_use_count", 0))
        assertEquals(1234L, disk.getLong("first_launch_time", 0))
        assertTrue(disk.getBoolean("offline_ja", false))
        assertEquals(5L, disk.getLong("count_TRANSLATE", 0))
        // An event that was never logged reads as the default of 0.
        assertEquals(0L, disk.getLong("count_CHAT", 0))

        assertTrue(EventLogger.isPrivacyAccepted())
        assertTrue(EventLogger.isDownloaded("ja"))
        assertFalse(EventLogger.isDownloaded("ko"))
        // Screen capture reports allowed after setDebugMode(true).
        assertTrue(EventLogger.isScreenCaptureAllowed())
        // pendingCount is 1 here and drops back to 0 after setPayState(0).
        assertEquals(1, EventLogger.pendingCount())
        EventLogger.setPayState(0)
        assertEquals(0, EventLogger.pendingCount())

        EventLogger.clear()
        // clear reaches the disk: a fresh read no longer finds privacy_accepted set to true.
        assertFalse(reread("event_logger").getBoolean("privacy_accepted", false))
    }
}
