/*
 * Shows a VIP purchase page with a looping image banner, a three-column grid of purchase plans, a
 * list of user comments read from a raw JSON resource, and a pay button whose label follows the
 * chosen plan. onViewCreated sets up the lists, banner and pay button, then calls loadVipData.
 * refreshUi filters the plans by selectedChannel, hands them to PayAdapter and relabels the
 * button. PayAdapter holds the selected index, which getSelectedSku reads, and a tap on a row
 * moves that index and relabels the button. isVip reports the agreement checkbox, which
 * onVipStatusChanged sets.
 */
package com.tools.app.ui.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentVip8Binding
import app.binding.ItemCommentBinding
import app.binding.ItemVipPayBinding
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.AppContext
import com.tools.app.CountDownManager
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.EventLogger
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.getCurrencySymbol
import com.tools.app.common.dpToPx
import com.tools.app.common.findActivity
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.formatDisplayPriceYuan
import com.tools.app.common.getPurchaseDesc
import com.tools.app.common.getSkuBadge
import com.tools.app.common.getSubscribeButtonText
import com.tools.app.common.gson
import com.tools.app.common.padTwoDigits
import com.tools.app.common.setHighlighted
import com.tools.app.common.splitDurationHms
import com.tools.app.utils.ResourceUtils
import com.tools.app.utils.SpanUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.RectangleIndicator
import paymodel.VipPlan

class VipFragment8 : BaseVipFragment() {
    private val binding by lazy { FragmentVip8Binding.inflate(layoutInflater) }
    private val payAdapter = PayAdapter()

    /**
     * An inner class, so it can reach the fragment's layoutInflater and updatePayButton. It keeps
     * its own copy of the plans and the index of the selected one.
     */
    inner class PayAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemVipPayBinding>>() {
        private var skus: MutableList<VipPlan> = mutableListOf()
        // Stays 0 until setSkus picks a default. With an empty list it points past the end, and
        // getSelectedSku turns that into null.
        private var selectedIndex = 0

        override fun getItemCount(): Int {
            return skus.size
        }

        fun getSelectedSku(): VipPlan? {
            return skus.getOrNull(selectedIndex)
        }

        private fun setSkuText(view: TextView, sku: VipPlan) {
            val text = sku.getPurchaseDesc().orEmpty()
            if (text.isNotEmpty()) {
                view.text = text
                // The description is set bold only when it begins with the currency symbol. An empty
                // description clears the text.
                view.setHighlighted(text.startsWith(getCurrencySymbol()))
            } else {
                view.text = ""
            }
        }

        // A negative time clears the view. Otherwise the three parts from splitDurationHms are
        // each padded by padTwoDigits and joined as hours:minutes:seconds.
        private fun setCountdownText(view: TextView, remainingMillis: Long) {
            if (remainingMillis < 0L) {
                view.text = ""
                return
            }
            val hourMinuteSecond = splitDurationHms(remainingMillis)
            view.text = "${padTwoDigits(hourMinuteSecond[0])}:${padTwoDigits(hourMinuteSecond[1])}:${padTwoDigits(hourMinuteSecond[2])}"
        }

        override fun onBindViewHolder(
            holder: BaseViewHolderWithBinding<ItemVipPayBinding>,
            position: Int
        ) {
            val item = skus[position]
            val binding = holder.binding
            // Every row is rebound after a tap, so only the row at selectedIndex keeps the
            // selected state.
            binding.root.isSelected = selectedIndex == position
            binding.name.text = item.title
            val skuBadge = item.getSkuBadge()
            // The plan's own badge wins. Failing that, the first row gets the limited-time badge
            // and other rows hide it. Every branch sets visibility because holders are reused.
            if (skuBadge != null) {
                binding.badge.visibility = View.VISIBLE
                binding.badge.text = skuBadge
            } else if (position == 0) {
                binding.badge.setText(R.string.badge_limited_time_offer)
                binding.badge.visibility = View.VISIBLE
            } else {
                binding.badge.visibility = View.GONE
            }
            // The currency symbol is sized apart from the amount. Trial plans show
            // formatDisplayPriceYuan and other plans show formatPriceYuan.
            val priceText = SpanUtils()
                .append(getCurrencySymbol())
                .setFontSize(15, true)
                .append(
                    if (item.isTrial)
                        item.formatDisplayPriceYuan()
                    else item.formatPriceYuan()
                )
                .create()
            binding.price.text = priceText
            // The limited-time offer on the first item runs for 10 hours from the start time
            val discountLimits = EventLogger.shared.startTime + 3600000 * 10 - System.currentTimeMillis()
            // Example: if startTime was 2 hours ago, 36,000,000 − 7,200,000 = 28,800,000 ms remain
            // and the countdown starts. After 10 hours the value is zero or less and the row shows
            // its description instead.
            if (position == 0 && discountLimits > 0) {
                val activity = binding.root.context.findActivity()
                if (activity != null) {
                    CountDownManager.start(
                        activity,
                        discountLimits,
                        1000L,
                        { remainingMillis ->
                            val startTime = EventLogger.shared.startTime
                            val diff = System.currentTimeMillis() - startTime
                            val discountLimits0 = 3600000 * 10 - diff
                            setCountdownText(binding.desc, discountLimits0)
                            if (discountLimits0 <= 0) {
                                setSkuText(binding.desc, item)
                            }
                        },
                        {
                        }
                    )
                }
            } else {
                setSkuText(binding.desc, item)
            }
            holder.itemView.setOnClickListener {
                // Reads the holder's position when the tap happens, not the position captured at
                // bind time, so the index matches the row even after the list has changed.
                selectedIndex = holder.bindingAdapterPosition
                notifyDataSetChanged()
                updatePayButton()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<ItemVipPayBinding> {
            return BaseViewHolderWithBinding(
                ItemVipPayBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        }

        fun setSkus(skus: List<VipPlan>) {
            this.skus.clear()
            this.skus.addAll(skus)
            // Example: for plans [a, b (default), c] the index becomes 1. With no default, or an
            // empty list, it becomes 0.
            val indexOfDefault = skus.indexOfFirst { it.isDefault }
            selectedIndex = if (indexOfDefault >= 0) indexOfDefault else 0
            notifyDataSetChanged()
        }
    }

    /**
     * The comments are parsed once, when the adapter is built, from the raw resource as a List of
     * VipPage.Comment. A null parse result gives an empty list.
     */
    class CommentAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemCommentBinding>>() {
        private val comments: List<VipPage.Comment> =
            gson().fromJson<List<VipPage.Comment>>(
                ResourceUtils.readRawText(AppContext.instance, R.raw.vc),
                ParameterizedTypeImpl(VipPage.Comment::class.java)
            ) ?: emptyList()

        override fun getItemCount(): Int {
            return comments.size
        }

        override fun onBindViewHolder(
            holder: BaseViewHolderWithBinding<ItemCommentBinding>,
            position: Int
        ) {
            val item = comments[position]
            val binding = holder.binding
            // Each avatar is looked up by name with the position as a suffix, so position 2 uses
            // the drawable named comment_avatar2.
            val avatarId = AppContext.instance.resources.getIdentifier(
                "comment_avatar${position}",
                "drawable",
                AppContext.instance.packageName
            )
            binding.avatar.setImageResource(avatarId)
            binding.name.text = item.name
            binding.desc.text = item.desc
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<ItemCommentBinding> {
            return BaseViewHolderWithBinding(
                ItemCommentBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Besides the banner, this attaches both lists and the pay click handler. It returns the
     * banner tied to the view lifecycle, with a rectangle indicator and a 4-second loop.
     */
    private fun initBanner(): Banner<*, *> {
        binding.payList.layoutManager = GridLayoutManager(hostContext(), 3)
        binding.payList.adapter = payAdapter
        binding.commentList.layoutManager = LinearLayoutManager(hostContext())
        binding.commentList.adapter = CommentAdapter()
        binding.payButton.setOnClickListener {
            // The click does nothing while vipPage is null.
            vipPage?.onPayClick()
        }
        val datas = listOf(
            R.drawable.vip_banner_0,
            R.drawable.vip_banner_1,
            R.drawable.vip_banner_2,
        )
        return binding.banner
            .addBannerLifecycleObserver(viewLifecycleOwner)
            .setAdapter(ImageBannerAdapter(datas))
            .setIndicator(RectangleIndicator(hostContext()))
            .setLoopTime(4000L)
    }

    private class ImageBannerAdapter(datas: List<Int>) : BannerImageAdapter<Int>(datas) {
        override fun onBindView(
            holder: BannerImageHolder?,
            data: Int?,
            position: Int,
            size: Int
        ) {
            holder?.imageView.apply {
                // A null data value passes resource id 0.
                this?.setImageResource(data ?: 0)
            }
        }
    }

    override fun getSelectedSku(): VipPlan? {
        return payAdapter.getSelectedSku()
    }

    override fun isVip(): Boolean {
        return binding.checkbox.isChecked
    }

    override fun onVipStatusChanged(isVip: Boolean) {
        binding.checkbox.isChecked = isVip
    }

    /**
     * With no plan selected the button shows the plain pay text. Otherwise a trial plan gets the
     * trial label and display price, and other plans get the money label and regular price.
     */
    private fun updatePayButton() {
        val sku = getSelectedSku()
        if (sku == null) {
            updateAgreeCheckBox(binding.checkbox)
            binding.payButton.setText(R.string.pay_vip_now)
            return
        }
        val res =
            if (sku.isTrial) R.string.pay_vip_trial_now else R.string.pay_vip_now_money
        val payText = sku.getSubscribeButtonText()
        // A non-empty subscribe text from the plan replaces the composed label entirely.
        if (payText.isNullOrEmpty()) {
            val priceText = SpanUtils.with(binding.payButton)
                .append(getString(res))
                .appendSpace(dpToPx(5))
                .append(getCurrencySymbol())
                .append(
                    if (sku.isTrial)
                        sku.formatDisplayPriceYuan()
                    else
                        sku.formatPriceYuan()
                )
                .create()
            binding.payButton.text = priceText
        } else {
            binding.payButton.text = payText
        }
        // The checkbox is refreshed with the selected plan, while the null-plan branch above
        // refreshes it without one.
        updateAgreeCheckBox(binding.checkbox, sku)
    }

    override fun refreshUi() {
        // A selectedChannel of -1 means no filter, so every plan is shown.
        val skus = if (selectedChannel != -1) {
            skus.filter { it.channel == selectedChannel }.toMutableList()
        } else {
            skus
        }

        payAdapter.setSkus(skus)
        updatePayButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is lazy, so the layout is inflated once per fragment instance and that same
        // root is returned.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lists, their adapters and the pay handler are set up before loadVipData runs.
        initBanner()
        loadVipData()
    }
}
