/*
 * Shows translation history in five swipeable tabs, with one HistoryFragment for each HistoryType.
 * tabTypes fixes the order. The adapter receives one fragment per entry in that order, and the
 * mediator labels tab n with the content of tabTypes[n], so the pages and the labels must stay in
 * step.
 */
package com.zenlenor.king.translator.ex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tools.app.base.BaseActivity
import com.tools.app.common.getExtraKey
import com.tools.app.db.PhraseGroup
import com.tools.app.v7ui.activity.HistoryFragment
import com.tools.app.v7ui.activity.HistoryType
import com.tools.app.v7ui.adapter.HistoryPagerAdapter
import app.binding.ActivityTranslationHistoryBinding

class TranslationHistoryPage : BaseActivity() {

    companion object {
        /**
         * The extra is added only when a group is given. Otherwise the Intent carries no extras.
         */
        fun start(context: Context, phraseGroup: PhraseGroup? = null) {
            context.startActivity(Intent(context, TranslationHistoryPage::class.java).apply {
                phraseGroup?.run {
                    putExtra(getExtraKey(), this)
                }
            })
        }
    }

    private val binding: ActivityTranslationHistoryBinding by lazy {
        ActivityTranslationHistoryBinding.inflate(layoutInflater)
    }

    private val tabTypes = arrayOf(
        HistoryType.ALL, HistoryType.TEXT, HistoryType.PIC, HistoryType.TALK, HistoryType.DOC
    )

    private fun init() {
        binding.apply {
            // The page draws edge to edge, and the root gets top padding for the status bar.
            root.addStatusBarHeightPaddingTop()

            // With five tabs and a limit of five, every other page stays in the offscreen range
            // from any tab.
            viewPager.offscreenPageLimit = tabTypes.size //禁止 fragment 销毁
            viewPager.adapter = HistoryPagerAdapter(
                supportFragmentManager, lifecycle
            ).apply {
                tabTypes.map {
                    add(HistoryFragment(it))
                }
            }

            //关联 TabLayout 与 ViewPager2
            TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                tab.setText(tabTypes[position].content)
            }.attach()
        }
    }

    override fun isEdgeToEdge(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        
        init()
    }
}
