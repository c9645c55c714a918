/*
 * Shows a page with a title bar explaining export, naming this app inside the instruction text.
 */
package com.zenlenor.king.translator.ui

import android.os.Bundle
import android.widget.TextView
import com.tools.app.R
import com.tools.app.base.BaseActivity

class ExportExplainPage : BaseActivity() {

    override fun showsTitleBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_export_explain)
        // The safe call leaves the text unset when the layout has no select_app view.
        findViewById<TextView>(R.id.select_app)?.text =
            getString(R.string.explain_app, getString(R.string.app_name))
    }
}
