package com.tools.app.ui

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.binding.MainFragmentBinding

class MainFragment4BindingInflater(private val fragment: Fragment) :
    () -> ViewBinding {

    override fun invoke(): ViewBinding {
        val layoutInflater = fragment.layoutInflater
        // The binding is inflated through its static factory.
        val binding = MainFragmentBinding.inflate(layoutInflater)
        return binding
    }
}
