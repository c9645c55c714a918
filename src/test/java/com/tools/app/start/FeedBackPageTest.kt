/*
 * Checks FeedBackPage: its tip text names the app, a blank entry is refused with a toast and no
 * report, and a filled entry is sent as a "feedback" report event before the page confirms and
 * closes. Reports are read from the messages logged under the FunReportSdk tag.
 */
package com.tools.app.start

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tools.app.R
import com.zenlenor.king.translator.ex.activity.FeedBackPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedBackPageTest {
    private fun reports() = ShadowLog.getLogsForTag("FunReportSdk").map { it.msg }

    @Test
    fun feedbackIsSentAsReportEventAndEmptyTextIsRefused() {
        val page = Robolectric.buildActivity(FeedBackPage::class.java).setup().get()
        assertEquals(page.getString(R.string.feedback_tips, page.getString(R.string.app_name)),
            page.findViewById<TextView>(R.id.tips).text.toString())

        // Only spaces count as empty once trimmed, so submit shows the input prompt and keeps the
        // page open.
        page.findViewById<EditText>(R.id.content).setText("   ")
        page.findViewById<View>(R.id.submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(page.getString(R.string.plz_input_feedback_text), ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        assertTrue(reports().none { it.startsWith("event feedback") })

        page.findViewById<EditText>(R.id.content).setText("  Voice input stops early  ")
        page.findViewById<View>(R.id.submit).performClick()
        // The report is logged during the click, before the looper runs; the content is trimmed,
        // contact is empty because none was entered, and the amount is 0.0 CNY.
        assertTrue(reports().contains("event feedback 0.0 CNY {content=Voice input stops early, contact=}"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(page.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }
}
