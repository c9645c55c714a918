/*
 * Builds a two-tab bar at run time and swaps two child fragments in one container. Each tab's tag
 * is also its child fragment's tag, so selectTab finds an existing child after recreation instead
 * of adding a second one. In a single immediate transaction it adds the child once, hides every
 * other child and shows the chosen one.
 */
package com.tools.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.binding.FragmentMain5Binding
import app.ui.favorite.TabItemView
import com.tools.app.R
import com.tools.app.base.BaseFragment

/** V2 home: the default home and the Me page under two tabs. */
class MainFragment2 : BaseFragment() {
    private val binding by lazy { FragmentMain5Binding.inflate(layoutInflater) }
    private val tabs = mutableListOf<TabItemView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf("HOME" to R.string.tab_home, "ME" to R.string.tab_me).forEach { (tag, title) ->
            val tab = TabItemView(hostActivity)
            tab.tag = tag
            tab.setContent(title, if (tag == "HOME") R.drawable.sel_tab_home else R.drawable.sel_tab_me)
            // Zero width with weight 1 splits the bar equally between the two tabs.
            tab.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            tab.setOnClickListener { selectTab(tag) }
            tabs.add(tab)
            binding.tabContainer.addView(tab)
        }
        // HOME is selected on every view creation, so the home child is always the first one
        // added.
        selectTab("HOME")
    }

    private fun selectTab(tag: String) {
        tabs.forEach { it.isActive = it.tag == tag }
        val fragment = childFragmentManager.findFragmentByTag(tag)
            ?: (if (tag == "HOME") MainFragment() else MeFragment())
        val transaction = childFragmentManager.beginTransaction()
        // Only a freshly made fragment is added; a fragment that was found is already in the
        // manager, and adding it again would throw.
        if (!fragment.isAdded) transaction.add(R.id.fragment_container, fragment, tag)
        childFragmentManager.fragments.forEach { if (it != fragment) transaction.hide(it) }
        // commitNow applies the change before returning, and allowing state loss lets a tap after
        // onSaveInstanceState go through rather than throw.
        transaction.show(fragment).commitNowAllowingStateLoss()
    }
}
