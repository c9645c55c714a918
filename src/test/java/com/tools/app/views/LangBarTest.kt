/*
 * Tests three language bars: the classic LangBar in the document layout, the other LangBar in the
 * realtime layout, and TranslateTitleBar. Tapping a side opens a LangChooseDialog, and
 * pickInChooser answers it. The tests then check the listener's pair, the displayed name from
 * cleanLanguageName and the value kept in LanguagePrefs. The integer type selects which stored
 * pair a bar reads and writes, so switching type swaps the visible pair. Swapping while the source
 * is "auto" gets special handling, checked on both bars.
 */
package com.tools.app.views

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityDocBinding
import app.binding.ActivityRealtimeBinding
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.pickInChooser
import com.tools.app.common.LanguagePrefs
import com.tools.app.common.cleanLanguageName
import com.tools.app.ui.dialog.LangChooseDialog
import com.zenlenor.king.translator.ex.view.LangBar as ExLangBar
import com.zenlenor.king.translator.ui.view.LangBar
import com.zenlenor.king.translator.ui.view.TranslateTitleBar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LangBarTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppContext.setup(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
    }

    @Test
    fun classicBarPicksSwapsAndKeepsThePairPerType() {
        // The bar is inflated inside its real screen layout and attached as the activity's
        // content.
        val binding = ActivityDocBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val bar: LangBar = binding.langBar
        bar.setType(0)
        // Every listener call is appended in order, so last() is the most recent change.
        val changes = mutableListOf<Pair<String, String>>()
        bar.setLanguageChangeCallback(object : LangBar.OnLanguageChangeListener {
            override fun onLanguageChanged(fromLang: String, toLang: String) {
                changes += fromLang to toLang
            }
        })

        bar.getViewBinding().toLang.performClick()
        pickInChooser("fr")
        assertEquals("fr", bar.toLang)
        assertEquals(bar.fromLang to "fr", changes.last())
        assertEquals(cleanLanguageName("fr"), bar.getViewBinding().toLang.text.toString())
        // The new target is saved under type 0.
        assertEquals("fr", LanguagePrefs.loadToLang(0))

        // Another type has its own pair; coming back restores this one.
        bar.setType(1)
        // Type 1 is the photo screens': Arabic, heard but not read in pictures, is not offered.
        bar.getViewBinding().toLang.performClick()
        // The chooser opened by the tap is the most recently shown dialog.
        val chooser = ShadowDialog.getLatestDialog() as LangChooseDialog
        chooser.findViewById<EditText>(R.id.search).setText(cleanLanguageName("ar"))
        // Running the main looper lets the search filter apply before the list is counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, chooser.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        chooser.dismiss()
        // Setting "ja" while on type 1 only touches type 1's pair, so going back to type 0
        // restores "fr".
        bar.setToLang("ja")
        bar.setType(0)
        assertEquals("fr", bar.getToLang())

        // Swapping from "auto" gives the new source's opposite: "zh", or "en" when that is "zh".
        bar.setFromLang("auto")
        // With "auto" as the source and "fr" as the target, swapping gives from "fr" and to "zh".
        bar.getViewBinding().exchange.performClick()
        assertEquals("fr" to "zh", bar.getFromLang() to bar.getToLang())
        bar.setFromLang("auto")
        bar.setToLang("zh")
        bar.getViewBinding().exchange.performClick()
        // With "auto" and "zh", swapping gives "zh" and "en", and the listener reports that pair.
        assertEquals("zh" to "en", changes.last())

        // The speech type's pickers show no search on either side.
        bar.setType(3)
        bar.getViewBinding().toLang.performClick()
        // The newest dialog is the chooser just opened for type 3.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.search).visibility)
    }

    @Test
    fun v7BarPicksTheSourceAndSwapsAutoToChinese() {
        val binding = ActivityRealtimeBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val bar: ExLangBar = binding.langBar
        // before any pair is set, the default target shows
        assertEquals(cleanLanguageName("en"), bar.getToTextStr())
        // Type 2 keeps its own saved pair, separate from the types used by the classic bar.
        bar.setType(2)
        var changed: Pair<String, String>? = null
        bar.languageChangeCallback = object : ExLangBar.LanguageChangeCallback {
            override fun onLanguagesChanged(from: String, to: String) {
                changed = from to to
            }
        }

        bar.viewBinding.fromText.performClick()
        pickInChooser("de")
        // Only the source changes; the target handed to the callback is whatever the bar already
        // held.
        assertEquals("de" to bar.toLang, changed)
        assertEquals("de", LanguagePrefs.loadFromLang(2))

        bar.setFromLang("auto")
        bar.setToLang("fr")
        // Swapping "auto" and "fr" yields "fr" and "zh", and the new target is saved for type 2.
        bar.viewBinding.exchangeButton.performClick()
        assertEquals("fr" to "zh", changed)
        assertEquals("zh", LanguagePrefs.loadToLang(2))
    }

    @Test
    fun v7BarSwapsAutoAndChineseToChineseAndEnglish() {
        // This bar is inflated but never set as content, and swapping and saving still work.
        val bar: ExLangBar = ActivityRealtimeBinding.inflate(activity.layoutInflater).langBar
        bar.setType(2)
        bar.setFromLang("auto")
        bar.setToLang("zh")
        bar.viewBinding.exchangeButton.performClick()
        assertEquals("zh" to "en", bar.fromLang to bar.toLang)
        // The swap saves the new target "en" for type 2.
        assertEquals("en", LanguagePrefs.loadToLang(2))
    }

    @Test
    fun translateTitleBarHandsBackThePair() {
        // The bar is built directly from the activity, with "auto" as the source and "en" as the
        // target.
        val bar = TranslateTitleBar(activity)
        bar.setSrcLanguage("auto")
        bar.setDstLanguage("en")
        var changed: Pair<String, String>? = null
        bar.setLanguageChangedListener(object : TranslateTitleBar.LanguageChangedListener {
            override fun onLanguageChanged(src: String, dst: String) {
                changed = src to dst
            }
        })
        bar.findViewById<View>(R.id.dst_text).performClick()
        pickInChooser("ja")
        // Picking a target leaves the "auto" source as it was, and the listener gets both values.
        assertEquals("auto" to "ja", changed)
        assertEquals("ja", bar.dstLang)
    }
}
