package com.tools.app.ui

import androidx.fragment.app.Fragment
import app.binding.MainFragmentBinding

class MainFragment4BindingInflater(private val fragment: Fragment) :
    () -> MainFragmentBinding {

    override fun invoke(): MainFragmentBinding {
        // The binding is inflated through its static factory.
        return MainFragmentBinding.inflate(fragment.layoutInflater)
    }
}
