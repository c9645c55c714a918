/*
 * Hosts a three-tab bottom bar and swaps the matching child fragment into a single container. When
 * the view is created, the tabs are built and home is selected. Each tab tap passes the view's tag
 * to selectTab, which marks the matching tab active, shows its fragment and calls TabTracker.
 * showFragment reuses a child fragment found by tag or adds a new one, then shows it at RESUMED
 * and hides every other one, capped at STARTED, in one transaction. A reference to the chat
 * fragment is kept so that back presses reach it first.
 */
package com.tools.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import app.binding.FragmentMain5Binding
import app.ui.favorite.TabItemView
import com.tools.app.R
import com.tools.app.base.BaseFragment
import com.tools.app.utils.TabTracker

class MainFragment5 : BaseFragment() {
    /**
     * Null until the chat tab is first created, or until a restored chat fragment is found by tag
     * in showFragment.
     */
    private var chatFragment: ChatTranslateFragment? = null

    /** 首页 */
    private val homeTag = "HOME"

    /** 聊天 */
    private val chatTag = "CHAT"

    /** 我的 */
    private val meTag = "ME"

    // The binding comes from its static inflate method
    private val binding by lazy {
        FragmentMain5Binding.inflate(layoutInflater)
    }

    /**
     * Tab views in bar order, each carrying the string tag that the click listener reads; rebuilt
     * by setupTabs.
     */
    private val tabs = mutableListOf<TabItemView>()
    /**
     * Tag of the last fragment committed by showFragment; empty before the first selection.
     */
    private var currentTag = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
        // After a restore, showFragment finds the existing home fragment by tag instead of adding
        // a second one.
        selectTab(homeTag)
    }

    private val tabClickListener = View.OnClickListener {
        // createTab sets every tab's tag to a String, so this cast holds for each view using this
        // listener.
        val tag = it.tag as String
        selectTab(tag)
    }


    private fun createTab(tag: String, @StringRes titleRes: Int, @DrawableRes iconRes: Int): TabItemView {
        val tab = TabItemView(getHostActivity())
        tab.id = View.generateViewId()
        tab.tag = tag
        tab.setContent(titleRes, iconRes)
        // Zero width with weight 1 splits the bar equally, so each of the three tabs gets a third.
        tab.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        tab.setOnClickListener(tabClickListener)
        return tab
    }

    private fun setupTabs() {
        // Clearing both the container and the list first keeps them in step and prevents duplicate
        // tabs if setup runs again.
        binding.tabContainer.removeAllViews()
        tabs.clear()

        tabs.add(createTab(homeTag, R.string.tab_home, R.drawable.sel_tab_home))
        tabs.add(createTab(chatTag, R.string.tab_chat, R.drawable.sel_tab_chat))
        tabs.add(createTab(meTag, R.string.tab_me, R.drawable.sel_tab_me))

        tabs.forEach {
            binding.tabContainer.addView(it)
        }
    }

    private fun selectTab(tag: String) {
        tabs.forEach {
            // Only the tab whose tag equals the selected tag becomes active; an unknown tag leaves
            // none active before showFragment throws.
            it.isActive = it.tag == tag
        }
        showFragment(tag)
        TabTracker.track(getHostActivity())
    }

    private fun showFragment(tag: String) {
        // Looking up by tag first means a repeated selection reuses the existing instance and its
        // state.
        var fragment = childFragmentManager.findFragmentByTag(tag)
        // A chat fragment restored with this one is found by its tag.
        if (chatFragment == null) chatFragment = childFragmentManager.findFragmentByTag(chatTag) as? ChatTranslateFragment
        val transaction = childFragmentManager.beginTransaction()

        if (fragment == null) {
            // Only the three known tags map to a fragment; any other tag throws
            // IllegalArgumentException before anything is committed.
            fragment = when (tag) {
                homeTag -> MainFragment()
                // Kept so back presses can be passed on to it, whether created here or found by
                // tag.
                chatTag -> ChatTranslateFragment.newInstance(false).also { chatFragment = it }
                meTag -> MeFragment()
                else -> throw IllegalArgumentException()
            }
            transaction.add(R.id.fragment_container, fragment, tag)
        }

        // 使用 Lifecycle 状态管理显示
        childFragmentManager.fragments.forEach {
            // A fragment added in this same transaction is not in the manager's list until the
            // commit runs, so this loop only hides or shows fragments already added.
            if (it == fragment) {
                transaction.show(it)
                // Capping hidden fragments at STARTED and the visible one at RESUMED means only
                // the shown tab is resumed.
                transaction.setMaxLifecycle(it, Lifecycle.State.RESUMED)
            } else {
                transaction.hide(it)
                transaction.setMaxLifecycle(it, Lifecycle.State.STARTED)
            }
        }

        // Committing now runs the switch at once, so the next findFragmentByTag sees it;
        // committing after state is saved is tolerated.
        transaction.commitNowAllowingStateLoss()
        currentTag = tag
    }

    override fun onBackPressed(): Boolean {
        // The chat fragment gets the first chance to consume back, even while hidden; the base
        // handling runs only when it is null or returns false.
        if(chatFragment?.onBackPressed() == true) return true
        return super.onBackPressed()
    }

}
