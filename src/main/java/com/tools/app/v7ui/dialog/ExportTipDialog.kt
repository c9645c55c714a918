/*
 * Shows a full-width sheet anchored to the bottom of the screen with two actions. The explain
 * action reports an analytics event, opens the export explanation screen and closes the dialog.
 * The upload action only runs the caller's callback.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.ui.ExportExplainPage
import com.tools.app.R
import com.tools.app.base.BaseDialog
import app.binding.DialogExportTipBinding

class ExportTipDialog(
    private val context: Context,
    private val upload: () -> Unit
) : BaseDialog(context) {
    private val binding: DialogExportTipBinding = DialogExportTipBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)

        binding.explain.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("doc_other")

            val intent = Intent(context, ExportExplainPage::class.java)
            context.startActivity(intent)
            dismiss()
        }

        // The dialog stays open here, so closing it after an upload is left to the upload lambda.
        binding.upload.setOnClickListener {
            upload()
        }

        window?.let {
            it.setNavigationBarColor(Color.TRANSPARENT)
            // An empty ColorDrawable is transparent, so only the layout's own background shows.
            it.setBackgroundDrawable(ColorDrawable())
            it.setWindowAnimations(R.style.BottomInAndOutStyle)

            val attributes = it.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // MATCH_PARENT width with BOTTOM gravity stretches the sheet edge to edge along the
            // bottom of the screen.
            attributes.gravity = Gravity.BOTTOM
            it.attributes = attributes
        }
    }
}
