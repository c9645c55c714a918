/*
 * Tests the daily free-use cap and the VIP gate. incrementCounter raises EventLogger's free-use
 * count, and isWithinDailyLimit and isPromoEligible both turn false once the count reaches
 * maxItemCount. The count is tied to a stored last-use time, so it starts again after a day.
 * requireVipAccess lets VIP users and users with free uses left through, calling back with false.
 * Otherwise it opens PurchasePage with a lowercased "from" extra. VIP state comes from Data's user
 * flow.
 */
package com.tools.app.common

import android.app.Application
import com.tools.app.AppContext
import com.zenlenor.king.translator.ex.activity.PurchasePage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import paymodel.UserInfo

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VipGateTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // The user is shared by every test in this JVM: each starts and leaves it without VIP.
    @Before
    @After
    fun setUp() {
        AppContext.setup(app)
        Data.getUserInfoFlow().value = UserInfo()
    }

    @Test
    fun freeUsesRunOutAtTheDailyCap() {
        // The cap is 20. After 19 uses the user is still within it.
        assertEquals(20, maxItemCount)
        repeat(19) { incrementCounter() }
        assertTrue(isWithinDailyLimit)
        assertTrue(isPromoEligible())
        // The twentieth use makes the count equal the cap, and both checks turn false. The limit
        // therefore bites at count == maxItemCount, not above it.
        incrementCounter()
        assertEquals(20, EventLogger.freeUseCount)
        assertFalse(isWithinDailyLimit)
        assertFalse(isPromoEligible())
        // The cap is a day's: with the last use yesterday, the count starts again.
        app.getSharedPreferences("event_logger", 0).edit()
            .putLong("free_use_time", System.currentTimeMillis() - 24 * 3600_000L).commit()
        assertEquals(0, EventLogger.freeUseCount)
        assertTrue(isWithinDailyLimit)
    }

    @Test
    fun checkVipPassesVipAndFreeUsesAndSendsTheRestToThePurchasePage() {
        // Collects every value the callback receives.
        val answers = mutableListOf<Boolean>()
        // Free uses left: through at once, no page.
        assertTrue(requireVipAccess(app, "doc") { answers += it })
        assertEquals(listOf(false), answers)
        assertNull(shadowOf(app).nextStartedActivity)

        // Free uses gone and no VIP: the skin's (V7) purchase page opens; no answer until a purchase.
        EventLogger.freeUseCount = maxItemCount
        // The call returns false, and the feature name is lowercased into the "from" extra:
        // "Offline" becomes "offline".
        assertFalse(requireVipAccess(app, "Offline") { answers += it })
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PurchasePage::class.java.name, intent.component?.className)
        assertEquals("offline", intent.getStringExtra("from"))
        // Nothing was added: the callback does not run while the purchase page is shown.
        assertEquals(listOf(false), answers)

        // A VIP user is let through.
        Data.getUserInfoFlow().value = UserInfo(isVip = true)
        assertTrue(requireVipAccess(app, "doc") { answers += it })
        assertEquals(listOf(false, false), answers)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
