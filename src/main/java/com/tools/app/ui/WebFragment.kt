/*
 * Loads a document into the fragment's WebView. The binding is a single lazy instance shared by
 * onCreateView and loadFile, so both act on the same WebView.
 */
package com.tools.app.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.WebFragmentBinding
import java.io.File

/** The web viewer of documents (the pages name it WebFragment): a web URL or a local file in a WebView. */
class WebFragment : LoadFileFragment() {
    private var format = ""

    // The binding comes from its static inflate method.
    private val binding: WebFragmentBinding by lazy {
        // Lazy means the binding is created
        // once, on first access in onCreateView.
        WebFragmentBinding.inflate(layoutInflater)
    }


    override fun loadFile(url: String, format: String) {
        this.format = format
        // File access is turned on because local paths are loaded as file URIs.
        binding.webView.settings.allowFileAccess = true
        binding.webView.loadUrl(if (url.contains("://")) url else Uri.fromFile(File(url)).toString())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }
}
