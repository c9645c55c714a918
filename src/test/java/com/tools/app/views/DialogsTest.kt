/*
 * Checks MessageDialog through three dialogs that share one counter. Setters chain and, once
 * shown, fill the title, content and confirm views. The confirm button runs the positive action
 * once and closes the dialog. Cancel closes the dialog without running the action, and it is
 * hidden when no negative button was set.
 */
package com.tools.app.views

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.v7ui.dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppContext.setup(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
    }

    /**
     * Reads a TextView of the shown dialog by id and returns its text as a String.
     */
    private fun text(dialog: android.app.Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun messageDialogShowsItsTextsAndAnswersItsButtons() {
        // Only confirm clicks raise this counter. It ends at 1 because the later dialogs are only
        // shown or cancelled.
        var confirmed = 0
        val dialog = MessageDialog(activity).setTitle("Delete")
            .setMessage("Delete the selected records?")
            .setPositiveButton("OK") { confirmed++ }
            .setNegativeButton("Cancel")
        dialog.show()
        assertEquals("Delete", text(dialog, R.id.title))
        assertEquals("Delete the selected records?", text(dialog, R.id.content))
        assertEquals("OK", text(dialog, R.id.confirm))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancel).visibility)
        // The click both runs the action and dismisses the dialog, which the next two asserts
        // check.
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)

        // Cancel only closes; without a negative button there is none to see.
        val asked = MessageDialog(activity).setMessage("Download?").setPositiveButton("Download") { confirmed++ }
        asked.show()
        assertEquals(View.GONE, asked.findViewById<View>(R.id.cancel).visibility)
        // The counter staying at 1 after this dialog is cancelled shows that cancel never runs the
        // positive action.
        val cancelled = MessageDialog(activity).setMessage("Leave?").setPositiveButton("OK") { confirmed++ }.setNegativeButton("Cancel")
        cancelled.show()
        cancelled.findViewById<View>(R.id.cancel).performClick()
        assertFalse(cancelled.isShowing)
        assertEquals(1, confirmed)
    }
}
