package com.tools.app.ui

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.binding.MainFragmentBinding

class MainFragment4BindingInflater(private val fragment: Fragment) :
    () -> ViewBinding {

    /**
     * Renaming or removing the static factory fails only at runtime, with NoSuchMethodException
     * from getMethod, rather than at compile time.
     */
    override fun invoke(): ViewBinding {
        val layoutInflater = fragment.layoutInflater
        // The binding is inflated through its static factory, looked up by name.
        val binding = MainFragmentBinding::class.java
            .getMethod("jsfyjc", LayoutInflater::class.java)
            .invoke(null, layoutInflater)
            ?: throw NullPointerException("null cannot be cast to non-null type com.tools.app.databinding.FragmentMain4Binding")
        return binding as MainFragmentBinding
    }
}
