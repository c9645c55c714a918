/*
 * Serves as the base for VIP fragments: it loads the plans, picks which ones to offer from the
 * user's membership checks, and tracks the chosen pay channel. Subclasses supply channel views
 * through createChannelView and redraw in refreshUi. loadVipData wires channel clicks and VIP
 * status updates, then fills skuList in a lifecycle coroutine before calling refreshUi.
 * updateAgreeCheckBox builds the agreement text and switches its links for plans where
 * isSkuTypeTwo holds.
 */
package com.tools.app.ui.vip

import android.view.View
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.EventKeys
import com.tools.app.R
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.formatOriginalPriceYuan
import com.tools.app.common.getColorRes
import com.tools.app.common.getPeriodUnit
import com.tools.app.common.isSkuTypeTwo
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms
import com.tools.app.common.openVipSubscribe
import com.tools.app.common.openVipTerms
import com.tools.app.flowbus.observeEvent
import member.MemberCheck
import paymodel.VipPlan
import com.tools.app.utils.SpanUtils
import com.tools.pay.PaySdk
import com.tools.pay.platform.PayPlatformHelper
import kotlinx.coroutines.launch

abstract class BaseVipFragment : BaseFragment() {
    @JvmField protected var selectedChannel = -1 //-1:未选中 0:微信 1:支付宝
    /**
     * Each load clears this list before filling it. skus exposes this same list, not a copy, so
     * readers see later loads.
     */
    private val skuList = mutableListOf<VipPlan>()
    protected fun getWxView(): View? {
        // Calls createChannelView on every use, so whether the same view comes back is up to the
        // subclass. The base returns null, which turns every view update into a no-op.
        return createChannelView(0)
    }

    protected fun getAliView(): View? {
        return createChannelView(1)
    }

    val skus: List<VipPlan> get() = skuList

    fun getSelectedChannel(): Int {
        return selectedChannel
    }

    abstract fun onVipStatusChanged(vip: Boolean)

    open fun createChannelView(payChannel: Int): View?{
        return null
    }
    fun loadVipData() {
        observeEvent(EventKeys.VIP_STATUS, isSticky = true) {
            // Ignores any event payload and passes Data.isLoggedIn() as the VIP flag.
            onVipStatusChanged(Data.isLoggedIn())
        }
        getWxView()?.setOnClickListener {
            selectChannel(0)
            refreshUi()
        }
        getAliView()?.setOnClickListener {
            selectChannel(1)
            refreshUi()
        }

        lifecycleScope.launch {
            val skus = Data.loadSkus()
            val aliSkus = mutableListOf<VipPlan>()
            val wxSkus = mutableListOf<VipPlan>()
            val wxGuestSkus = mutableListOf<VipPlan>()
            val aliGuestSkus = mutableListOf<VipPlan>()
            // Group the SKUs by their pay type
            for(sku in skus) {
                // Kinds other than 5, 7, 0 and 1 are dropped and never offered.
                when(sku.kind) {
                    5 -> aliSkus.add(sku)
                    7 -> wxSkus.add(sku)
                    0 -> wxGuestSkus.add(sku)
                    1 -> aliGuestSkus.add(sku)
                }
            }
            when {
                // The ali member check runs first, so a user passing both checks gets only aliSkus
                // when that list is non-empty. A member whose own list is empty falls through to
                // the guest lists.
                MemberCheck.isAliMember() && aliSkus.isNotEmpty() -> {
                    skuList.clear()
                    skuList.addAll(aliSkus)
                    // Members get no preselected channel and no updateChannelVisibility call, so
                    // the channel views keep their current visibility.
                    setSelectedChannel(-1)
                }
                MemberCheck.isWxMember() && wxSkus.isNotEmpty() -> {
                    skuList.clear()
                    skuList.addAll(wxSkus)
                    setSelectedChannel(-1)
                    // Only the wx-member branch disables the ali pay platform.
                    PayPlatformHelper.setPlatformEnabled(PaySdk.aliPay, false)
                }
                else -> {
                    skuList.clear()
                    // The list order is ali guest plans first, then wx guest plans.
                    skuList.addAll(aliGuestSkus)
                    skuList.addAll(wxGuestSkus)
                    updateChannelVisibility(aliGuestSkus.isNotEmpty(), wxGuestSkus.isNotEmpty())
                }
            }

            refreshUi()
        }

    }

    protected fun selectChannel(channel: Int) {
        // Unlike setSelectedChannel, this also marks the matching view as selected and clears the
        // other; -1 clears both.
        this.selectedChannel = channel
        getAliView()?.isSelected = (1 == selectedChannel)
        getWxView()?.isSelected = (0 == selectedChannel)
    }

    fun setSelectedChannel(channel: Int) {
        selectedChannel = channel
    }

    abstract fun refreshUi()
    abstract fun isVip(): Boolean
    abstract fun getSelectedSku(): VipPlan?

    open fun updateChannelVisibility(aliEnable: Boolean, wxEnable: Boolean) {
        if(aliEnable && wxEnable) {
            getWxView()?.visibility = View.VISIBLE
            getAliView()?.visibility = View.VISIBLE
            // With both channels available, the ali channel (1) is preselected.
            selectChannel(1)
        } else if(wxEnable) {
            getWxView()?.visibility = View.VISIBLE
            getAliView()?.visibility = View.GONE
            selectChannel(0)
        } else if (aliEnable) {
            getWxView()?.visibility = View.GONE
            getAliView()?.visibility = View.VISIBLE
            selectChannel(1)
        } else {
            // With neither channel available, both views are hidden and selectedChannel keeps its
            // previous value.
            getWxView()?.visibility = View.GONE
            getAliView()?.visibility = View.GONE
        }
    }
    open fun updateAgreeCheckBox(checkBox: CheckBox, sku: VipPlan? = null) {
        // True only for a non-null sku where isSkuTypeTwo holds. It swaps the user agreement and
        // privacy links for the VIP terms and subscribe pages, and adds the price clause.
        val subsVip = sku != null && sku.isSkuTypeTwo()
        checkBox.text = SpanUtils.with(checkBox)
            .append(getString(R.string.vip_check_tip_part1))
            .append(getString(if(subsVip) R.string.vip_terms else R.string.user_agreement))
            .setClickSpan(ContextCompat.getColor(getHostActivity(), R.color.colorPrimary), false) {
                if(subsVip) {
                    openVipTerms(getHostActivity())
                } else {
                    openTerms(getHostActivity())
                }
            }
            .append(getString(R.string.vip_check_tip_part2))
            .append(getString(if(subsVip) R.string.vip_subscribe else R.string.privacy_policy))
            .setClickSpan(ContextCompat.getColor(getHostActivity(), R.color.colorPrimary), false) {
                if(subsVip) {
                    openVipSubscribe(getHostActivity())
                } else {
                    openPrivacyPolicy(getHostActivity())
                }
            }.let { span ->
                if(sku != null && sku.isSkuTypeTwo()) {
                    span
                        .append(getString(R.string.vip_check_tip_part3))
                        .append(getString(R.string.vip_check_tip_part4))
                        .setForegroundColor(getColorRes(R.color.link_dark))
                        .append(sku.formatOriginalPriceYuan())
                        .setForegroundColor(getColorRes(R.color.link_dark))
                        .append(getString(R.string.vip_check_tip_part5))
                        .setForegroundColor(getColorRes(R.color.link_dark))
                        .append(sku.getPeriodUnit())
                        .setForegroundColor(getColorRes(R.color.link_dark))
                        .append(getString(R.string.vip_check_tip_part6))
                } else {
                    span
                }
            }.create()
    }

    // Null when the host is not a VipPage.
    val vipPage: VipPage? get() = getHostActivity() as? VipPage
}
