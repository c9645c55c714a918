/*
 * Shows a menu of action buttons inside a custom dialog. The picture button hands the string
 * PICTURE back through onItemTap. The document, chat, realtime and phrase-group buttons dismiss
 * the dialog and open their page from the given activity.
 */
package com.tools.app.ui.dialog

import android.app.Activity
import android.content.Intent
import android.view.View
import app.binding.ActionMenuDialogBinding
import com.zenlenor.king.translator.ui.ChatPage
import com.zenlenor.king.translator.ui.DocPage
import com.zenlenor.king.translator.ui.PhraseGroupPage
import com.zenlenor.king.translator.ui.RealtimePage
import com.tools.app.R
import com.tools.app.common.setRoundCorner
import androidx.core.view.children

class ActionMenuDialog(private val activity: Activity,
                       private val onItemTap: (item: String) -> Unit) : BaseCustomDialog(activity) {
    /**
     * Inflated at construction and returned unchanged by createView, so setupViews wires the same
     * views the dialog shows.
     */
    private val binding = ActionMenuDialogBinding.inflate(layoutInflater)
    override fun createView(): View {
        return binding.root
    }
    override fun setupViews() {
        // Hides the view with id close, looked up through the dialog rather than through the
        // binding.
        findViewById<View>(R.id.close).visibility = View.GONE
        binding.root.children.forEach {
            it.setRoundCorner(12f)
        }
        binding.pictureBtn.setOnClickListener {
            // The callback runs before dismiss, so the caller sees the tap while the dialog is
            // still showing.
            onItemTap.invoke("PICTURE")
            dismiss()
        }
        binding.docBtn.setOnClickListener {
            dismiss()
            DocPage.start(activity)
        }
        binding.chatBtn.setOnClickListener {
            dismiss()
            activity.startActivity(Intent(activity, ChatPage::class.java))
        }
        binding.realtimeBtn.setOnClickListener {
            dismiss()
            activity.startActivity(Intent(activity, RealtimePage::class.java))
        }
        binding.phraseGroupBtn.setOnClickListener {
            dismiss()
            activity.startActivity(Intent(activity, PhraseGroupPage::class.java))
        }
    }
}
