/*
 * Robolectric tests of BaseActivity's edge swipe-back and its loading dialog. SwipePage turns
 * swipe-back on, so one test can run the same gestures on it and on a plain BaseActivity and
 * compare the results. swipe sends a down and up pair through dispatchTouchEvent, which is the
 * path the page's own touch handling sees. The loading test gets the shown dialog from
 * ShadowDialog and walks its view tree to collect the visible texts.
 */
package com.tools.app.base

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivityTest {

    /**
     * Its only change is to opt into swipe-back, which the plain BaseActivity below does not do.
     */
    class SwipePage : BaseActivity() {
        override fun isSwipeBackEnabled() = true
    }

    /**
     * Sends a down at fromX and an up at toX, 100 ms apart, both at y 100, so calls differ only in
     * where the swipe starts and how far it goes.
     */
    private fun swipe(page: BaseActivity, fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100f, 0))
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100f, 0))
    }

    @Test
    fun swipeFromLeftEdgeClosesOnlyPagesThatAllowIt() {
        val page = Robolectric.buildActivity(SwipePage::class.java).setup().get()
        // Starting at x 200 travels the same 110 px as the next swipe, but not from the edge, so
        // the page must stay open.
        swipe(page, 200f, 310f)
        assertFalse(page.isFinishing)
        // From x 5, a left-edge start, the same distance finishes the page.
        swipe(page, 5f, 310f)
        assertTrue(page.isFinishing)

        val plain = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        swipe(plain, 5f, 310f)
        assertFalse(plain.isFinishing)
    }

    @Test
    fun loadingShowsItsMessageUntilHidden() {
        val page = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        page.showLoading("Translating")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val texts = mutableListOf<String>()
        // Recurses into ViewGroups so that nested layouts under the decor view are searched;
        // hidden TextViews are skipped, so the assert sees only what the user would see.
        fun collect(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        assertEquals(listOf("Translating"), texts)
        page.hideLoading()
        assertFalse(dialog.isShowing)
    }
}
