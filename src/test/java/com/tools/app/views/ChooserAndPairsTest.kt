/*
 * Exercises three widgets on a plain Activity: the language chooser dialog, the image-pair adapter
 * and the scroll view that ignores touches in its top strip. setUp registers the application with
 * AppContext and applies AppTheme before any widget is built from the activity. Each test then
 * creates its widget directly, drives it with clicks or synthetic touch events, and reads back
 * item counts, visibilities, callback values or the touch handler's return value.
 */
package com.tools.app.views

import android.app.Activity
import android.app.Application
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import bean.ImageBean
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.common.LanguageRepository
import com.tools.app.request.TranslationResult
import com.tools.app.ui.dialog.LangChooseDialog
import com.tools.app.v7ui.dialog.ImagePairAdapter
import com.zenlenor.king.translator.ui.view.NoTouchAreaScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChooserAndPairsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppContext.setup(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The theme is set before any dialog or view is created from this activity, so everything
        // inflated later uses AppTheme.
        activity.setTheme(R.style.AppTheme)
    }

    @Test
    fun chooserOffersAutoTheAllSectionAndSearch() {
        var picked: Pair<String, String>? = null
        // The common languages are listed twice on purpose, so the full item count is the size of
        // both lists added together.
        val languages = LanguageRepository.commonLanguages + LanguageRepository.allLanguages
        // The callback stores the chosen pair, and picked stays null until a choice is made.
        val dialog = LangChooseDialog(activity, "en", "zh", languages) { from, to -> picked = from to to }
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.list)
        // The common languages lead, and come again in the "all" section.
        assertEquals(languages.size, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.all_title).visibility)
        // The setters return the dialog, so they chain. Turning off the "all" view leaves exactly
        // allLanguages.size rows and hides both the section title and the search box.
        dialog.setShowAll(false).setShowSearch(false)
        assertEquals(LanguageRepository.allLanguages.size, list.adapter!!.itemCount)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.all_title).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.search).visibility)

        // Choosing "auto" replaces only the source. The target "zh" passed to the constructor
        // comes back unchanged, and the click also dismisses the dialog.
        dialog.findViewById<View>(R.id.auto).performClick()
        assertEquals("auto" to "zh", picked)
        assertFalse(dialog.isShowing)

        // This dialog is never shown; setShowAuto(false) alone must hide the auto entry.
        val noAuto = LangChooseDialog(activity, "en", "zh", languages) { _, _ -> }.setShowAuto(false)
        assertEquals(View.GONE, noAuto.findViewById<View>(R.id.auto).visibility)
    }

    @Test
    fun imagePairIsCompleteOnlyWithBothImagesAndThenToggles() {
        // The origin file exists from the start. The pasted file's path is set in every bean, but
        // the file is only written further down, so completeness can be checked both before and
        // after the pasted image exists.
        val origin = File(activity.cacheDir, "origin.jpg").apply { writeText("o") }
        val pasted = File(activity.cacheDir, "pasted.jpg")
        fun bean(status: Int) = ImageBean().apply {
            this.status = status
            path = origin.path
            result = TranslationResult().apply { pasteImgPath = pasted.path }
        }
        val adapter = ImagePairAdapter(activity)
        // The three beans differ only in status (0, 1 and 2).
        adapter.setData(arrayListOf(bean(0), bean(1), bean(2)))
        assertFalse(adapter.isItemComplete(0))
        assertFalse(adapter.isItemComplete(1))
        pasted.writeText("p")
        // Once the pasted file exists, positions 1, 2 and 3 all report complete. Position 1 had
        // reported incomplete before the file was written.
        assertTrue(adapter.isItemComplete(1))
        assertTrue(adapter.isItemComplete(2))
        assertTrue(adapter.isItemComplete(3))

        // A bare FrameLayout serves as the parent, with view type 0; the holder is then bound to
        // position 1.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 1)
        // The two big images toggle: clicking the original shows the translation and hides the
        // original, and clicking the translation brings the original back.
        holder.binding.bigOriginImage.performClick()
        assertEquals(View.VISIBLE, holder.binding.bigTransImage.visibility)
        assertEquals(View.GONE, holder.binding.bigOriginImage.visibility)
        holder.binding.bigTransImage.performClick()
        assertEquals(View.VISIBLE, holder.binding.bigOriginImage.visibility)
    }

    @Test
    fun scrollViewLeavesTouchesInItsTopStrip() {
        val scroll = NoTouchAreaScrollView(activity)
        scroll.addView(View(activity), ViewGroup.LayoutParams(100, 1000))
        // With a 50px strip, a press at y=20 falls inside it and is refused (false). A press at
        // y=120 is below it and is handled (true).
        scroll.setNoTouchAreaHeight(50f)
        fun down(y: Float) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0)
        assertFalse(scroll.onTouchEvent(down(20f)))
        assertTrue(scroll.onTouchEvent(down(120f)))
    }
}
