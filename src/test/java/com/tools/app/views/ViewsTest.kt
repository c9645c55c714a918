/*
 * Checks screen widgets and custom drawing. TitleBar's back icon finishes the activity, and
 * TitleBar takes its title from a layout attribute. The empty view shows its default tips. The
 * sound wave and progress views are drawn into RecordingCanvas, which keeps only line heights, the
 * last clip's right edge and the last round rect's bottom, and those numbers are compared with the
 * views' sizes.
 */
package com.tools.app.views

import android.app.Activity
import android.app.Application
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import app.binding.ActivityRealtimeBinding
import app.binding.ActivityRecordBinding
import com.tools.app.AppContext
import com.tools.app.R
import com.zenlenor.king.translator.ui.view.ProgressView
import com.zenlenor.king.translator.view.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewsTest {
    private lateinit var activity: Activity

    /** Records what a view draws. */
    private class RecordingCanvas : Canvas() {
        /**
         * Each drawLine adds its vertical extent (stopY - startY), in draw order.
         */
        val lines = mutableListOf<Float>()
        var clipRight = 0f
        var rectBottom = 0f
        override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
            lines += stopY - startY
        }
        /**
         * Returning true reports a non-empty clip to the drawing code.
         */
        override fun clipRect(left: Float, top: Float, right: Float, bottom: Float): Boolean {
            clipRight = right
            return true
        }
        override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) {
            rectBottom = bottom
        }
    }

    @Before
    fun setUp() {
        AppContext.setup(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
    }

    @Test
    fun titleBarAndEmptyViewOnTheirScreen() {
        val binding = ActivityRecordBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val bar = binding.topBar
        bar.findViewById<View>(R.id.back_icon).performClick()
        // The back icon finishes the hosting activity.
        assertTrue(activity.isFinishing)

        // The title given in a layout.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.title, "Documents").build()
        // The attribute set holds only the title, which the constructor puts into the title view.
        val fromXml = TitleBar(activity, attrs)
        assertEquals("Documents", fromXml.findViewById<TextView>(R.id.title).text.toString())

        // The empty view: no-data tips by default.
        val empty = binding.emptyView
        val tips = empty.findViewById<TextView>(R.id.tips)
        // No tips are set on the empty view here, so it shows the default no-data text.
        assertEquals(activity.getString(R.string.empty_no_data_tips), tips.text.toString())
    }

    @Test
    fun soundWavePeaksAndIdleBars() {
        val binding = ActivityRealtimeBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val wave = binding.waveView
        // The 100px height fixes the limits used below: a cap of 75 (three quarters) and an idle
        // maximum of about 33 (a third).
        wave.layout(0, 0, 1000, 100)
        wave.setStyle(2)

        // A level of 10 or more: three groups of 11 bars rising to a peak in each middle; the
        // centre one is the level, capped at 3/4 of the height, the sides 40-70% of it.
        wave.setPeak(60f)
        var canvas = RecordingCanvas()
        wave.draw(canvas)
        assertEquals(33, canvas.lines.size)
        // The 33 bars form groups 0-10, 11-21 and 22-32. Index 16 is the middle of the centre
        // group and equals the level; indices 5 and 27 are the outer groups' middles, at 40-70% of
        // 60, which is 24 to 42.
        assertEquals(60f, canvas.lines[16], 0.01f)
        for (side in listOf(canvas.lines[5], canvas.lines[27])) {
            assertTrue(side in 24f..42f)
        }
        wave.setPeak(500f)
        canvas = RecordingCanvas()
        wave.draw(canvas)
        // A level of 500 is over the cap, so the centre bar stops at 75, three quarters of 100.
        assertEquals(75f, canvas.lines[16], 0.01f)

        // Below 10: random idle bars no taller than a third of the height.
        wave.setPeak(5f)
        canvas = RecordingCanvas()
        wave.draw(canvas)
        assertEquals(33, canvas.lines.size)
        assertTrue(canvas.lines.all { it <= 33f })
    }

    @Test
    fun progressFillsItsFractionOverTheWholeHeight() {
        val progress = ProgressView(activity)
        // The view spans 200 wide by 40 high.
        progress.layout(0, 30, 200, 70)
        progress.setProgress(0.25f)
        val canvas = RecordingCanvas()
        progress.draw(canvas)
        // A quarter of the 200px width puts the clip's right edge at 50.
        assertEquals(50f, canvas.clipRight, 0.01f)
        // The bar's bottom is 40, the full height in the view's own coordinates, not the parent's
        // 70.
        assertEquals(40f, canvas.rectBottom, 0.01f)
    }
}
