package com.tools.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.WebFragmentBinding

class X5Fragment : LoadFileFragment() {
    private var format = ""

    // The binding's static inflate method is looked up by reflection.
    private val binding: WebFragmentBinding by lazy {
        // The method is static, so invoke gets null as receiver; lazy means the binding is created
        // once, on first access in onCreateView.
        WebFragmentBinding::class.java.getMethod("jsfyjc", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as WebFragmentBinding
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
