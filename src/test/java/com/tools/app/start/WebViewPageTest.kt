/*
 * Tests three things in WebViewPage and ExportExplainPage. Starting WebViewPage from an
 * application context must add FLAG_ACTIVITY_NEW_TASK, and the page must show the title, put a
 * WebView first in its container and load the URL. The secure-page test checks the WebView's
 * mixed-content setting. The last test checks that the explain text is the explain_app string
 * formatted with the app name.
 */
package com.tools.app.start

import android.content.Intent
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.tools.app.R
import com.zenlenor.king.translator.WebViewPage
import com.zenlenor.king.translator.ui.ExportExplainPage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewPageTest {
    @Test
    fun webViewPageShowsTitleAndLoadsUrl() {
        val app = RuntimeEnvironment.getApplication()
        WebViewPage.start(app, "Terms", "http://127.0.0.1:8080/terms.html")
        val intent: Intent = shadowOf(app).nextStartedActivity
        // Masking with the flag tests only that bit, so any other flags on the intent do not fail
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val page = Robolectric.buildActivity(WebViewPage::class.java, intent).setup().get()
        assertEquals("Terms", page.findViewById<TextView>(R.id.title_text).text.toString())
        val web = page.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:8080/terms.html", shadowOf(web).lastLoadedUrl)

        // 1.5 s after a page finishes, assets/clean.js is run in it.
        shadowOf(web).webViewClient.onPageFinished(web, "http://127.0.0.1:8080/terms.html")
        // 1400 ms after onPageFinished nothing has been evaluated yet; the next 100 ms reach the
        // 1.5 s mark and the script must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val script = page.assets.open("clean.js").bufferedReader().use { it.readText() }
        assertEquals("javascript:$script", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun webViewPageRefusesPlainHttpContentInASecurePage() {
        // Built directly with the title and URL extras rather than through WebViewPage.start, so
        // the page opens an https address.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewPage::class.java).putExtra("k_title", "Terms").putExtra("k_url", "https://127.0.0.1/terms.html")
        val page = Robolectric.buildActivity(WebViewPage::class.java, intent).setup().get()
        val web = page.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
    }

    @Test
    fun exportExplainNamesTheApp() {
        val page = Robolectric.buildActivity(ExportExplainPage::class.java).setup().get()
        assertEquals(page.getString(R.string.explain_app, page.getString(R.string.app_name)),
            page.findViewById<TextView>(R.id.select_app).text.toString())
    }
}
