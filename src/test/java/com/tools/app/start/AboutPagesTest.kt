/*
 * Checks the two about pages, AboutPage and AboutV7Page. Both open their user agreement and
 * privacy policy in WebViewPage, passing the URL string resource in the "k_url" extra, and both
 * answer four quick taps with a welcome toast naming the app. They differ in what those taps
 * change: four logo taps on AboutPage turn on EventLogger debug mode, while four version taps on
 * AboutV7Page only record in the "event_logger" preferences that the welcome was shown.
 */
package com.tools.app.start

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tools.app.R
import com.tools.app.common.EventLogger
import com.zenlenor.king.translator.WebViewPage
import com.zenlenor.king.translator.ex.activity.AboutV7Page
import com.zenlenor.king.translator.ui.AboutPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutPagesTest {
    @Test
    fun aboutLinksOpenWebViewPageAndFourTapsSetTheFlag() {
        val about = Robolectric.buildActivity(AboutPage::class.java).setup().get()
        assertEquals("V1.0.8", about.findViewById<TextView>(R.id.version_text).text.toString())
        // No licence number is set, so the licence line is empty; the copyright line shows.
        assertEquals("", about.findViewById<TextView>(R.id.license_text).text.toString())
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.copyright).visibility)

        about.findViewById<View>(R.id.user_agreement).performClick()
        // nextStartedActivity removes the intent it returns, so each click's intent is read in
        // turn.
        val terms = shadowOf(about).nextStartedActivity
        assertEquals(WebViewPage::class.java.name, terms.component?.className)
        assertEquals(about.getString(R.string.user_agreement_url), terms.getStringExtra("k_url"))
        about.findViewById<View>(R.id.privacy_policy).performClick()
        assertEquals(about.getString(R.string.privacy_policy_url), shadowOf(about).nextStartedActivity.getStringExtra("k_url"))

        val logo = about.findViewById<View>(R.id.logo)
        // Three taps leave debug mode off; the fourth turns it on.
        repeat(3) { logo.performClick() }
        assertFalse(EventLogger.isDebugMode())
        logo.performClick()
        assertTrue(EventLogger.isDebugMode())
        // The main looper is idled before the toast is read, so work queued by the tap has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(about.getString(R.string.welcome_to_use, about.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutV7LinksOpenWebViewPageAndBackCloses() {
        val about = Robolectric.buildActivity(AboutV7Page::class.java).setup().get()
        about.findViewById<View>(R.id.terms_view).performClick()
        assertEquals(about.getString(R.string.user_agreement_url), shadowOf(about).nextStartedActivity.getStringExtra("k_url"))
        about.findViewById<View>(R.id.privacy_view).performClick()
        assertEquals(about.getString(R.string.privacy_policy_url), shadowOf(about).nextStartedActivity.getStringExtra("k_url"))
        // Here the version row takes the taps instead of the logo.
        val version = about.findViewById<View>(R.id.version_view)
        repeat(4) { version.performClick() }
        // The taps record that the welcome was shown; debug mode stays AboutPage's own.
        assertTrue(about.getSharedPreferences("event_logger", Context.MODE_PRIVATE).getBoolean("welcome_shown", false))
        assertFalse(EventLogger.isDebugMode())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(about.getString(R.string.welcome_to_use, about.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast())
        // The back button closes the page.
        about.findViewById<View>(R.id.back_button).performClick()
        assertTrue(about.isFinishing)
    }
}
