/*
 * Takes the French row of OfflineManageV7Page through download and then delete, each read back
 * from the row's button text. It then checks that switching offline mode on without VIP opens
 * PurchasePage and turns the switch back off. Packages come from a new TranslateServer for each
 * test, and PayStandIn is started before it.
 */
package com.tools.app.v7home

import android.os.Looper
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.R
import com.tools.app.waitUntil
import com.tools.app.common.EventLogger
import com.tools.app.common.LanguageRepository
import com.tools.app.request.ApiTranslator
import com.zenlenor.king.translator.ex.activity.OfflineManageV7Page
import com.zenlenor.king.translator.ex.activity.PurchasePage
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.pay.PayStandIn
import standin.translate.TranslateServer

/** The V7 offline package manager against the translation stand-in (which serves the packages). */
@RunWith(RobolectricTestRunner::class)
class OfflineManageV7PageTest {
    private lateinit var server: TranslateServer

    @Before
    fun setUp() {
        PayStandIn.start()
        server = TranslateServer().start()
    }

    @After
    fun tearDown() {
        server.close()
    }

    @Test
    fun packageIsDownloadedThenDeletedAndOfflineModeNeedsVip() {
        val page = Robolectric.buildActivity(OfflineManageV7Page::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // Assumes the list shows LanguageRepository.allLanguages in order, so the language's index
        // is also its adapter position.
        val index = LanguageRepository.allLanguages.indexOfFirst { it.code == "fr" }
        // Scrolls the row into view and lets layout run before each read, since a recycled holder
        // may be rebound; the !! fails if the row is not laid out.
        fun button(): TextView {
            list.scrollToPosition(index)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById(R.id.button)
        }

        assertEquals(page.getString(R.string.download), button().text.toString())
        button().performClick()
        // Waits for both the stored downloaded flag and the end of every download, then 300 ms
        // more so the row can rebind with the delete label.
        waitUntil { EventLogger.isDownloaded("fr") && !ApiTranslator.isAnyDownloading() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(page.getString(R.string.delete), button().text.toString())

        button().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Deleting asks for confirmation in a dialog, so its confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(EventLogger.isDownloaded("fr"))
        assertEquals(page.getString(R.string.download), button().text.toString())

        // offline mode is for VIP: the V7 page sends the user to the V7 purchase page
        page.findViewById<CompoundButton>(R.id.offline_switch).isChecked = true
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PurchasePage::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // The switch is turned back off because the user is not VIP.
        assertFalse(page.findViewById<CompoundButton>(R.id.offline_switch).isChecked)
    }
}
