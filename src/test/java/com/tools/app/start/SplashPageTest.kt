/*
 * Drives SplashPage under Robolectric through each consent path. On a first launch
 * PrivacyStep1Dialog is shown and nothing else runs until the user agrees. Declining leads to
 * PrivacyStep2Dialog, whose retry returns to step one and whose leave finishes the page. A consent
 * already stored skips the dialog entirely. The helpers expose what the tests rely on: the latest
 * dialog, the main looper advanced by fake time, and the reports logged under the "FunReportSdk"
 * tag.
 */
package com.tools.app.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.tools.app.R
import com.tools.app.common.EventLogger
import com.tools.app.ui.dialog.PrivacyStep1Dialog
import com.tools.app.ui.dialog.PrivacyStep2Dialog
import com.zenlenor.king.translator.ui.MainPage
import com.zenlenor.king.translator.ui.SplashPage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashPageTest {
    private fun launch() = Robolectric.buildActivity(SplashPage::class.java).setup().get()

    /**
     * Advances the paused main looper by fake time, so delayed posts run without the test really
     * sleeping.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * An "activation" message in this list marks that app init ran, and an empty list means it did
     * not.
     */
    private fun reports() = ShadowLog.getLogsForTag("FunReportSdk").map { it.msg }

    @Test
    fun consentAcceptedRunsInitAppAndReachesMainPage() {
        val splash = launch()
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyStep1Dialog)
        idle(2)
        // Nothing starts before consent: no SDK report, no next page.
        assertTrue(reports().isEmpty())
        assertNull(shadowOf(splash).nextStartedActivity)

        click(R.id.agree)
        assertTrue(EventLogger.isPrivacyAccepted())
        idle(1)
        assertTrue(reports().contains("activation"))
        assertEquals(MainPage::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun declinedThenRetriedOrLeft() {
        val splash = launch()
        click(R.id.disagree)
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyStep2Dialog)
        click(R.id.retry)
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyStep1Dialog)
        assertFalse(splash.isFinishing)

        click(R.id.disagree)
        // Declining a second time shows step two again, so leave is clicked on that new dialog.
        click(R.id.leave)
        assertTrue(splash.isFinishing)
        idle(2)
        assertFalse(EventLogger.isPrivacyAccepted())
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(reports().isEmpty())
    }

    @Test
    fun secondLaunchSkipsTheDialog() {
        EventLogger.setPrivacyAccepted(true)
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        idle(1)
        assertEquals(MainPage::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun documentHandedOnAboveTheTaskRootReachesMainPage() {
        EventLogger.setPrivacyAccepted(true)
        val doc = Uri.parse("file:///cache/doc/a.pdf")
        val controller = Robolectric.buildActivity(SplashPage::class.java, Intent().setDataAndType(doc, "application/pdf"))
        // Set before setup so the splash starts as an activity over an existing task; the
        // document's URI must still reach MainPage as the started intent's data.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val splash = controller.setup().get()
        idle(1)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainPage::class.java.name, next.component?.className)
        assertEquals(doc, next.data)
    }
}
