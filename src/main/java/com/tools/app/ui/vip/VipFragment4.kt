/*
 * Builds a VIP purchase screen with a looping image banner, a three-column grid of selectable
 * plans, a list of user comments read from a raw resource, and a purchase button. refreshUi
 * filters the inherited skus by selectedChannel, passes them to PlanAdapter, and then calls
 * updatePrice to rewrite the button text and the agreement checkbox for the selected plan. Tapping
 * a plan moves the adapter's selectedIndex and calls updatePrice again. getSelectedSku reads that
 * same index, so the base class always sees the adapter's selection. In onViewCreated, setupViews
 * runs before loadVipData.
 */
package com.tools.app.ui.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenor.king.translator.ui.vip.VipPage
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.dp
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.formatDisplayPriceYuan
import com.tools.app.common.getCurrencySymbol
import com.tools.app.common.getGson
import com.tools.app.common.getPurchaseDesc
import com.tools.app.common.getSkuBadge
import com.tools.app.common.getSubscribeButtonText
import com.tools.app.common.setHighlighted
import app.binding.FragmentVip4Binding
import app.binding.ItemCommentBinding
import app.binding.ItemPlanBinding
import com.tools.app.utils.ResourceUtils
import com.tools.app.utils.SpanUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.RectangleIndicator
import paymodel.VipPlan

class VipFragment4 : BaseVipFragment() {

    // The binding is inflated through its static single-argument inflate method
    private val binding by lazy {
        FragmentVip4Binding.inflate(layoutInflater)
    }
    /**
     * Created once with the fragment and reused by every refresh. Its selection is the only source
     * for getSelectedSku.
     */
    private val planAdapter = PlanAdapter()

    inner class PlanAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemPlanBinding>>() {
        // Index into plans of the highlighted plan. setPlans resets it and item clicks change it.
        private var selectedIndex = 0
        private val plans = ArrayList<VipPlan>()

        fun setPlans(value: List<VipPlan>) {
            plans.clear()
            plans.addAll(value)
            // Takes the first plan flagged isDefault, otherwise index 0. For example, flags
            // [false, true, true] select 1. With an empty list it stays 0, and getSelectedPlan
            // then returns null.
            selectedIndex = value.indexOfFirst { it.isDefault }.takeIf { it != -1 } ?: 0
            notifyDataSetChanged()
        }

        // getOrNull covers an empty list or an index outside the current plans.
        fun getSelectedPlan(): VipPlan? = plans.getOrNull(selectedIndex)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<ItemPlanBinding> {
            val binding = ItemPlanBinding.inflate(this@VipFragment4.layoutInflater, parent, false)
            return BaseViewHolderWithBinding(binding)
        }

        override fun onBindViewHolder(
            holder: BaseViewHolderWithBinding<ItemPlanBinding>,
            position: Int
        ) {
            val plan = plans[position]
            val binding = holder.binding
            binding.root.isSelected = (selectedIndex == position)
            binding.title.setText(plan.title)
            val badgeText = plan.getSkuBadge()
            // Badge priority is the plan's own badge text first, then the new-user label on
            // position 0 only, otherwise the badge is hidden. Every branch sets visibility because
            // holders are recycled.
            if (badgeText != null) {
                binding.badge.visibility = View.VISIBLE
                binding.badge.text = badgeText
            } else if (position == 0) {
                binding.badge.setText(R.string.badge_new_user)
                binding.badge.visibility = View.VISIBLE
            } else {
                binding.badge.visibility = View.GONE
            }
            // Builds the currency symbol followed by the amount. Trial plans show
            // formatDisplayPriceYuan, and all others show formatPriceYuan.
            val builder = SpanUtils()
                .append(getCurrencySymbol())
                .setFontSize(15, true)
                .append(if (plan.isTrial) plan.formatDisplayPriceYuan() else plan.formatPriceYuan())
                .create()
            binding.price.text = builder
            val desc = plan.getPurchaseDesc() ?: ""
            if (desc.isNotEmpty()) {
                binding.price2.text = desc
                // The description is set bold only when it begins with the currency symbol.
                binding.price2.setHighlighted(desc.startsWith(getCurrencySymbol()))
            } else {
                // Clearing the text stops a recycled holder from showing another plan's
                // description.
                binding.price2.text = ""
            }
            holder.itemView.setOnClickListener {
                // Reads the position at click time rather than the captured one. The full
                // notifyDataSetChanged rebinds both the old and the new item so that their
                // isSelected states swap.
                selectedIndex = holder.bindingAdapterPosition
                notifyDataSetChanged()
                updatePrice()
            }
        }

        override fun getItemCount() = plans.size
    }

    private fun setupViews(): Banner<*, *> {
        // Plans are laid out three per row.
        binding.rvPlans.layoutManager = GridLayoutManager(fragmentContext(), 3)
        binding.rvPlans.adapter = planAdapter
        binding.rvComments.layoutManager = LinearLayoutManager(fragmentContext())
        binding.rvComments.adapter = CommentAdapter()
        binding.btnPurchase.setOnClickListener(::onPurchaseClick)
        // The banner's autoplay follows the view lifecycle, and it cycles the three drawables
        // every 4000 ms.
        return binding.banner.addBannerLifecycleObserver(viewLifecycleOwner)
            .setAdapter(ImageBannerAdapter(listOf(R.drawable.vip_banner_0, R.drawable.vip_banner_1, R.drawable.vip_banner_2)))
            .setIndicator(RectangleIndicator(fragmentContext()))
            .setLoopTime(4000L)
    }

    private fun onPurchaseClick(view: View) {
        vipPage?.onPayClick()
    }

    /**
     * With no selected plan, the button shows the generic label and the checkbox is updated
     * without a plan. Otherwise the plan's own button text wins, and the fallback is the label, a
     * 5dp space, the currency symbol and the price.
     */
    private fun updatePrice() {
        val plan = getSelectedSku()
        if (plan == null) {
            updateAgreeCheckBox(binding.checkbox)
            binding.btnPurchase.setText(R.string.pay_vip_now)
            return
        }
        // Used only when the plan supplies no button text of its own.
        val msg = if (plan.isTrial) R.string.pay_vip_trial_now else R.string.pay_vip_now_money
        plan.getSubscribeButtonText().takeUnless { it.isNullOrEmpty() }?.let {
            binding.btnPurchase.text = it
        } ?: kotlin.run {
            val builder = SpanUtils.with(binding.btnPurchase)
                .append(getString(msg))
                .appendSpace(dp(5))
                .append(getCurrencySymbol())
                .append(if (plan.isTrial) plan.formatDisplayPriceYuan() else plan.formatPriceYuan())
                .create()
            binding.btnPurchase.text = builder
        }
        updateAgreeCheckBox(binding.checkbox, plan)
    }

    override fun getSelectedSku(): VipPlan? {
        return planAdapter.getSelectedPlan()
    }

    /**
     * Returns the checkbox state, which onVipStatusChanged writes.
     */
    override fun isVip(): Boolean {
        return binding.checkbox.isChecked
    }

    override fun onVipStatusChanged(value: Boolean) {
        binding.checkbox.isChecked = value
    }

    override fun refreshUi() {
        // A value of -1 means no channel filter. For example, selectedChannel 2 keeps only skus
        // whose channel is 2.
        val plans = if (selectedChannel != -1) {
            skus.filter { it.channel == selectedChannel }.toMutableList()
        } else {
            skus
        }
        planAdapter.setPlans(plans)
        updatePrice()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the root of the lazily created binding, so the first call here inflates the
        // layout.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadVipData()
    }

    class CommentAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemCommentBinding>>() {

        /**
         * Parsed once per adapter as a JSON list from the raw resource vc. A null parse result
         * becomes an empty list.
         */
        private val comments = getGson().fromJson<List<VipPage.Comment>>(
            ResourceUtils.readRawText(App.getInstance(), R.raw.vc),
            ParameterizedTypeImpl(VipPage.Comment::class.java)
        ).orEmpty()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<ItemCommentBinding> {
            return BaseViewHolderWithBinding(
                ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        override fun onBindViewHolder(
            holder: BaseViewHolderWithBinding<ItemCommentBinding>,
            position: Int
        ) {
            val model = comments[position]
            holder.binding.run {
                // Looks up the avatar by name from the position, so position 3 resolves
                // comment_avatar3. getIdentifier yields 0 when no such drawable exists.
                val avatar = App.getInstance().resources.getIdentifier(
                    "comment_avatar${position}",
                    "drawable",
                    App.getInstance().packageName
                )
                this.avatar.setImageResource(avatar)
                name.text = model.name
                desc.text = model.desc
            }
        }

        override fun getItemCount(): Int {
            return comments.size
        }
    }

    class ImageBannerAdapter(datas: List<Int>) : BannerImageAdapter<Int>(datas) {
        override fun onBindView(
            holder: BannerImageHolder?, data: Int?, position: Int, size: Int
        ) {
            // A null entry falls back to resource id 0.
            holder?.imageView?.setImageResource(data ?: 0)
        }
    }
}
