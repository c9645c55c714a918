/*
 * Builds a four-tab bottom bar in which only home and me are child fragments, while the camera and
 * chat tabs open separate screens. Tapping a tab passes its view tag to selectTab. For camera,
 * selectTab calls OcrCameraPage.start. For chat, it starts ChatPage. For home and me, it updates
 * the active tab, runs the same show/hide fragment switch with lifecycle caps, and calls
 * TabTracker. A camera or chat tap leaves the highlighted tab and the shown fragment unchanged.
 */
package com.tools.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import app.binding.FragmentMain6Binding
import app.ui.favorite.TabItemView
import com.zenlenor.king.translator.ui.ChatPage
import com.zenlenor.king.translator.ui.OcrCameraPage
import com.tools.app.R
import com.tools.app.base.BaseFragment
import com.tools.app.utils.TabTracker

class MainFragment6 : BaseFragment() {
    
    /** 首页 */
    private val homeTag = "HOME"
    
    /** 相机 */
    private val cameraTag = "CAMERA"
    
    /** 聊天 */
    private val chatTag = "TAB_CHAT"
    
    /** 我的 */
    private val meTag = "ME"
    
    // The binding comes from its static inflate method
    private val binding by lazy {
        FragmentMain6Binding.inflate(layoutInflater)
    }
    
    /**
     * Tab views in bar order; each view's tag is the string passed to selectTab on click.
     */
    private val tabs = mutableListOf<TabItemView>()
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
        // On a restored view, showFragment reuses the home fragment found by its tag.
        selectTab(homeTag)
    }
    
    private val tabClickListener = View.OnClickListener {
        // Every tab gets a String tag in createTab, so this cast holds.
        val tag = it.tag as String
        selectTab(tag)
    }
    
    private fun createTab(tag: String, @StringRes titleRes: Int, @DrawableRes iconRes: Int): TabItemView {
        val tab = TabItemView(getHostActivity())
        tab.id = View.generateViewId()
        tab.tag = tag
        tab.setContent(titleRes, iconRes)
        // Zero width with weight 1 gives each of the four tabs a quarter of the bar.
        tab.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        tab.setOnClickListener(tabClickListener)
        return tab
    }
    
    private fun setupTabs() {
        // Clearing both the container and the list first keeps them in step and prevents duplicate
        // tabs on a repeated setup.
        binding.tabContainer.removeAllViews()
        tabs.clear()
        
        // 添加四个Tab：首页、相机、聊天、我的
        tabs.add(createTab(homeTag, R.string.tab_home, R.drawable.sel_tab_home))
        // The camera and chat tabs carry tags but never host a fragment, because selectTab opens a
        // screen for them instead.
        tabs.add(createTab(cameraTag, R.string.home_capture_title, R.drawable.sel_tab_camera))
        tabs.add(createTab(chatTag, R.string.chat_translate, R.drawable.sel_tab_chat))
        tabs.add(createTab(meTag, R.string.tab_me, R.drawable.sel_tab_me))
        
        tabs.forEach {
            binding.tabContainer.addView(it)
        }
    }
    
    private fun selectTab(tag: String) {
        when (tag) {
            // No tab state changes here and TabTracker is not called, so the previous tab stays
            // active.
            cameraTag -> {
                // 启动相机Activity
                OcrCameraPage.start(getHostActivity(), cameraTag)
            }
            chatTag -> {
                // 启动聊天Activity
                val context = getHostActivity()
                // An explicit intent with no extras, started from the host activity.
                val intent = Intent(context, ChatPage::class.java)
                context.startActivity(intent)
            }
            else -> {
                // 处理首页和我的Tab
                tabs.forEach {
                    // Reached for home, me or an unknown tag; an unknown tag clears every tab
                    // before showFragment throws.
                    it.isActive = it.tag == tag
                }
                showFragment(tag)
                TabTracker.track(getHostActivity())
            }
        }
    }

    private fun showFragment(tag: String) {
        var fragment = childFragmentManager.findFragmentByTag(tag)
        val transaction = childFragmentManager.beginTransaction()

        if (fragment == null) {
            // Only home and me map to fragments; any other tag that reaches here throws
            // IllegalArgumentException before commit.
            fragment = when (tag) {
                homeTag -> MainFragment()
                meTag -> MeFragment()
                else -> throw IllegalArgumentException()
            }
            transaction.add(R.id.fragment_container, fragment, tag)
        }

        // 使用 Lifecycle 状态管理显示
        childFragmentManager.fragments.forEach {
            if (it == fragment) {
                transaction.show(it)
                // Hidden fragments stop at STARTED, so only the visible one is resumed.
                transaction.setMaxLifecycle(it, Lifecycle.State.RESUMED)
            } else {
                transaction.hide(it)
                transaction.setMaxLifecycle(it, Lifecycle.State.STARTED)
            }
        }

        // Runs synchronously so later tag lookups see the change; committing after state is saved
        // is tolerated.
        transaction.commitNowAllowingStateLoss()
        currentTag = tag
    }
}
