package com.tools.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.WebFragmentBinding

class X5Fragment : LoadFileFragment() {
    private var format = ""

    // The binding comes from its static inflate method.
    private val binding: WebFragmentBinding by lazy {
        // Lazy means the binding is created
        // once, on first access in onCreateView.
        WebFragmentBinding.inflate(layoutInflater)
    }


    override fun loadFile(url: String, format: String) {
        this.format = format
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }
}
