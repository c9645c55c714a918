/*
 * Checks App start-up under Robolectric by reading what the reporting code logged under the tag
 * FunReportSdk. One test shows that nothing is reported and no first launch time is written until
 * privacy consent is stored, and that a later initApp keeps the first launch time. The other
 * installs a recording default exception handler, runs initApp, and shows that the handler App
 * then installs reports a crash before passing the same throwable on.
 */
package com.tools.app.start

import android.os.Looper
import com.tools.app.common.EventLogger
import com.zenlenor.king.translator.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private fun reports() = ShadowLog.getLogsForTag("FunReportSdk").map { it.msg }

    @Test
    fun initAppRunsAtLaunchOnlyOnceConsentIsStored() {
        // Robolectric has already created App for this test; idling runs whatever its launch
        // queued.
        shadowOf(Looper.getMainLooper()).idle()
        // The launch without consent started no SDK.
        assertTrue(reports().isEmpty())
        assertEquals(0L, EventLogger.firstLaunchTime)

        EventLogger.setPrivacyAccepted(true)
        // onCreate is called again by hand now that consent is stored, repeating the launch.
        App.getInstance().onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reports().contains("activation"))
        assertTrue(reports().any { it.startsWith("event font_scale_") })
        val first = EventLogger.firstLaunchTime
        assertTrue(first > 0)

        // The first launch time is written once.
        Thread.sleep(5)
        App.getInstance().initApp()
        assertEquals(first, EventLogger.firstLaunchTime)
    }

    @Test
    fun crashHandlerReportsThenPassesTheCrashOn() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var passedOn: Throwable? = null
        // Installed before initApp so App's handler finds it as the earlier handler to pass
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        try {
            App.getInstance().initApp()
            val crash = IllegalStateException("boom")
            // The handler is called directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertSame(crash, passedOn)
            assertTrue(reports().any { it.startsWith("event crash {detail=java.lang.IllegalStateException: boom") })
        } finally {
            // Restoring the earlier handler keeps App's crash handler out of later tests.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
