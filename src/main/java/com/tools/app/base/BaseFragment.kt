package com.tools.app.base

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's fragments: the host activity and context in the forms the pages use, and a
 * back-press hook the hosting page offers first.
 */
open class BaseFragment : Fragment() {

    @get:JvmName("hostActivityValue")
    val hostActivity: FragmentActivity get() = requireActivity()

    fun hostActivity(): FragmentActivity = requireActivity()

    fun getHostActivity(): FragmentActivity = requireActivity()

    @get:JvmName("hostContextValue")
    val hostContext: Context get() = requireContext()

    fun hostContext(): Context = requireContext()

    fun getHostContext(): Context = requireContext()

    fun fragmentContext(): Context = requireContext()

    fun getSafeContext(): Context = requireContext()

    /** True when the fragment consumed the back press. */
    open fun onBackPressed(): Boolean = false
}
