/*
 * Shows a VIP purchase page: plans in a three-column grid, a pay button and an agreement checkbox
 * whose texts follow the selected plan, and payment channel views. The inherited skus and
 * selectedChannel feed refreshUi, which filters the plans, hands them to the inner adapter and
 * then redraws the pay section. The adapter owns the selection index, and tapping a cell updates
 * it and calls refreshPaySection, so the button and terms follow the highlighted cell. The binding
 * is created once per fragment and returned as the root view.
 */
package com.tools.app.ui.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentVip3Binding
import app.binding.ItemVipSkuBinding
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.dpExt
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.formatOriginalPriceYuan
import com.tools.app.common.formatDisplayPriceYuan
import com.tools.app.common.getCurrencySymbol
import com.tools.app.common.getPeriodUnit
import com.tools.app.common.getPurchaseDesc
import com.tools.app.common.getSkuBadge
import com.tools.app.common.getSubscribeButtonText
import com.tools.app.common.isSkuTypeTwo
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms
import com.tools.app.common.openVipSubscribe
import com.tools.app.common.openVipTerms
import com.tools.app.common.setPriceStyle
import com.tools.app.utils.SpanUtils
import paymodel.VipPlan

class VipFragment3 : BaseVipFragment() {

    /**
     * Inflated lazily from the fragment's own layoutInflater, so every onCreateView call returns
     * this same instance and ignores the inflater and container passed in.
     */
    private val binding by lazy { FragmentVip3Binding.inflate(layoutInflater) }
    private val adapter = SkuAdapter()

    /**
     * The agreement checkbox is the shared flag here: this getter reads it and onVipStatusChanged
     * writes it.
     */
    override fun isVip(): Boolean
        = binding.checkbox.isChecked

    override fun getSelectedSku(): VipPlan?
        = adapter.getSelectedSku()

    override fun onVipStatusChanged(isVip: Boolean) {
        binding.checkbox.isChecked = isVip
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadVipData()
    }

    private fun setupViews() {
        // Three plans per row.
        binding.recyclerView.layoutManager = GridLayoutManager(hostContext(), 3)
        binding.recyclerView.adapter = adapter
        binding.payButton.setOnClickListener { vipPage?.onPayClick() }
    }

    override fun refreshUi() {
        // 更新 SKU 列表
        val filtered = if (selectedChannel != -1) {
            // A selectedChannel of -1 means no filter, so all plans are shown; with 0, only plans
            // whose channel is 0 are kept.
            skus.filter { it.channel == selectedChannel }.toMutableList()
        } else skus
        adapter.setSkus(filtered)
        refreshPaySection()
    }

    private fun refreshPaySection() {
        // With no plan (an empty list), the checkbox text is built with a null plan, the button
        // gets its plain label and the rest is skipped.
        val selectedSku = adapter.getSelectedSku() ?: run {
            updateAgreeCheckBox(binding.checkbox)
            binding.payButton.setText(R.string.pay_vip_now)
            return
        }

        // 更新购买按钮
        val titleRes = if (selectedSku.isTrial) R.string.pay_vip_trial_now else R.string.pay_vip_now_money
        // A non-empty subscribe text from the plan replaces the composed price label entirely.
        val subscribeButtonText = selectedSku.getSubscribeButtonText()
        if (!subscribeButtonText.isNullOrEmpty()) {
            binding.payButton.setText(subscribeButtonText)
        } else {
            // The label is the title, a 5dp gap, the currency symbol, then the display price for
            // trials or the regular price otherwise.
            val priceSpan = SpanUtils.with(binding.payButton)
                .append(getString(titleRes))
                .appendSpace(dpExt(5))
                .append(getCurrencySymbol())
                .append(if (selectedSku.isTrial) selectedSku.formatDisplayPriceYuan() else selectedSku.formatPriceYuan())
                .create()
            binding.payButton.setText(priceSpan)
        }

        // 更新协议复选框文本
        updateAgreeCheckBox(binding.checkbox, selectedSku)
    }


    override fun updateAgreeCheckBox(checkBox: CheckBox, sku: VipPlan?) {
        // A null plan counts as not type two, so it takes the second branch below.
        val isSkuTypeTwo = sku != null && sku.isSkuTypeTwo()
        // Type-two trials read as trial days and display price, then the original price per period
        // unit; other type-two plans show only the original price per unit.
        val priceTerms = if (isSkuTypeTwo) {
            if (sku != null && sku.isTrial) {
                "${sku.trialDays}天¥${sku.formatDisplayPriceYuan()}，然后¥${sku.formatOriginalPriceYuan()}/${sku.getPeriodUnit()}自动续订，可随时取消"
            } else {
                // getNowText is reset on every path except the type-two trial branch.
                binding.getNowText.setText(R.string.get_now)
                "¥${sku?.formatOriginalPriceYuan()}/${sku?.getPeriodUnit()}自动续订，可随时取消"
            }
        } else {
            binding.getNowText.setText(R.string.get_now)
            // Period 4 is worded as a one-time payment; any other period as a price per unit.
            if (sku?.period == 4) {
                "一次性支付¥${sku?.formatPriceYuan()}。"
            } else {
                "¥${sku?.formatPriceYuan()}/${sku?.getPeriodUnit()}，可随时取消。"
            }
        }
        // Two links are added in the primary color: VIP terms and subscription terms for type-two
        // plans, otherwise the user agreement and privacy policy. Each click opens the page
        // matching its label.
        val checkBoxText = SpanUtils.with(checkBox)
            .append(getString(R.string.agree))
            .append(getString(if (isSkuTypeTwo) R.string.vip_terms else R.string.user_agreement))
            .setClickSpan(ContextCompat.getColor(hostContext(), R.color.colorPrimary), false) {
                if (isSkuTypeTwo) openVipTerms(hostContext())
                else openTerms(hostContext())
            }
            .append(getString(R.string.vip_check_tip_part2))
            .append(getString(if (isSkuTypeTwo) R.string.vip_subscribe else R.string.privacy_policy))
            .setClickSpan(
                ContextCompat.getColor(hostContext(), R.color.colorPrimary),
                false
            ) {
                if (isSkuTypeTwo) openVipSubscribe(hostContext())
                else openPrivacyPolicy(hostContext())
            }
            .append("，确认购买付款后，")
            .append(if (sku?.isTrial ?: false) "" else "您将享受全部VIP服务。")
            .append(priceTerms)
            .create()
        // The trial-only phrase about full VIP service is left out, so trial text goes straight
        // from the confirmation clause to the price terms.
        checkBox.setText(checkBoxText)
    }

    /**
     * Branch order matters. With both channels enabled, channel 1 is selected. With only WeChat it
     * is 0, and with only Alipay it is 1. With neither, the section is hidden and no channel is
     * selected.
     */
    override fun updateChannelVisibility(aliEnable: Boolean, wxEnable: Boolean) {
        // 更新渠道显示
        when {
            aliEnable && wxEnable -> {
                binding.payType.isVisible = true
                getWxView()?.isVisible = true
                getAliView()?.isVisible = true
                selectChannel(1)
            }
            wxEnable -> {
                binding.payType.isVisible = true
                getWxView()?.isVisible = true
                getAliView()?.isVisible = false
                selectChannel(0)
            }
            aliEnable -> {
                binding.payType.isVisible = true
                getWxView()?.isVisible = false
                getAliView()?.isVisible = true
                selectChannel(1)
            }
            else -> {
                binding.payType.isVisible = false
                getWxView()?.isVisible = false
                getAliView()?.isVisible = false
            }
        }
    }

    /**
     * Maps channel id 0 to the WeChat view and 1 to the Alipay view. Any other id has no view.
     */
    override fun createChannelView(payChannel: Int): View? = when (payChannel) {
        0 -> binding.wxChannel
        1 -> binding.aliChannel
        else -> null
    }

    inner class SkuAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemVipSkuBinding>>() {
        /**
         * This list is the adapter's own copy and shadows the fragment's inherited skus inside the
         * adapter.
         */
        private val skus = mutableListOf<VipPlan>()
        private var selectedPosition = 0

        fun setSkus(newSkus: List<VipPlan>) {
            skus.clear()
            skus.addAll(newSkus)
            // 查找默认选中项
            selectedPosition = newSkus.indexOfFirst { it.isDefault }.takeIf { it >= 0 } ?: 0
            notifyDataSetChanged()
        }

        fun getSelectedSku(): VipPlan? {
            // Returns null when the list is empty, which refreshPaySection relies on.
            return skus.getOrNull(selectedPosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemVipSkuBinding> {
            return BaseViewHolderWithBinding(
                ItemVipSkuBinding.inflate(
                    this@VipFragment3.layoutInflater,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemVipSkuBinding>, position: Int) {
            val sku = skus[position]
            holder.binding.apply {
                // The selected state on the root drives the cell's highlight.
                root.isSelected = position == selectedPosition

                // 更新标题
                title.setText(sku.title)

                // 更新角标
                sku.getSkuBadge()?.let {
                    badge.isVisible = true
                    badge.text = it
                } ?: run {
                    // When a plan has no badge of its own, only the first cell gets the new-user
                    // badge.
                    if (position == 0) {
                        badge.setText(R.string.badge_new_user)
                        badge.isVisible = true
                    } else {
                        badge.isVisible = false
                    }
                }

                // 更新价格
                val priceSpan = SpanUtils()
                    .append(getCurrencySymbol())
                    .setFontSize(15, true)
                    .append(if (sku.isTrial) sku.formatDisplayPriceYuan() else sku.formatPriceYuan())
                    .create()
                price.setText(priceSpan)

                // 更新第二行价格描述
                val purchaseDesc = sku.getPurchaseDesc() ?: ""
                if (purchaseDesc.isNotEmpty()) {
                    price2.setText(purchaseDesc)
                    // The price style depends on whether the description starts with the currency
                    // symbol.
                    price2.setPriceStyle(purchaseDesc.startsWith(getCurrencySymbol()))
                } else {
                    price2.setText("")
                }
            }

            // 设置选中状态
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not captured at bind time. Every
                // cell is then rebound to move the highlight, and the pay section is redrawn for
                // the new plan.
                selectedPosition = holder.bindingAdapterPosition
                notifyDataSetChanged()
                refreshPaySection()
            }
        }

        override fun getItemCount() = skus.size
    }
}
