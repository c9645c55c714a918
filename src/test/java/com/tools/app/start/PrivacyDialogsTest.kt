/*
 * Checks under Robolectric what the first privacy dialog does with its two links and with Back.
 * Each link must start WebViewPage with its own URL resource in the "k_url" extra. Neither a link
 * click nor Back may report an answer to the dialog's callback. The activity is a bare Activity,
 * built and set up once for each test instance.
 */
package com.tools.app.start

import android.app.Activity
import android.view.View
import com.tools.app.R
import com.tools.app.ui.dialog.PrivacyStep1Dialog
import com.zenlenor.king.translator.WebViewPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyDialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun stepOneOpensThePoliciesAndBackDoesNotAnswer() {
        val answers = mutableListOf<Boolean>()
        // Every answer the dialog reports is appended to answers, so an empty list at the end
        // proves the callback never fired.
        val step1 = PrivacyStep1Dialog(activity) { answers += it }
        step1.show()
        step1.findViewById<View>(R.id.privacy_link).performClick()
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewPage::class.java.name, privacy.component?.className)
        assertEquals(activity.getString(R.string.privacy_policy_url), privacy.getStringExtra("k_url"))
        step1.findViewById<View>(R.id.terms_link).performClick()
        assertEquals(activity.getString(R.string.user_agreement_url), shadowOf(activity).nextStartedActivity.getStringExtra("k_url"))
        // Back does not close it: only the buttons answer.
        step1.onBackPressed()
        assertEquals(emptyList<Boolean>(), answers)
    }
}
