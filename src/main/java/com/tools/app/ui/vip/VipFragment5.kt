/*
 * Builds a VIP purchase screen with an image carousel, a three-column plan grid, a comment list, a
 * pay button and an agreement checkbox. onViewCreated wires these views and then calls
 * loadVipData. refreshUi filters skus by selectedChannel and hands the result to PlanAdapter,
 * which picks the initial selection. refreshPrice then rewrites the pay button text for that
 * selection. Tapping a plan moves the selection, rebinds every row and runs refreshPrice again,
 * and getSelectedSku exposes the current plan to the base class.
 */
package com.tools.app.ui.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentVip5Binding
import app.binding.ItemCommentBinding
import app.binding.ItemPlanBinding
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.getCurrencySymbol
import com.tools.app.common.dpToPx
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.formatDisplayPriceYuan
import com.tools.app.common.getPurchaseDesc
import com.tools.app.common.getSkuBadge
import com.tools.app.common.getSubscribeButtonText
import com.tools.app.common.gson
import com.tools.app.common.setHighlighted
import paymodel.VipPlan
import com.tools.app.utils.ResourceUtils
import com.tools.app.utils.SpanUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

class VipFragment5 : BaseVipFragment() {
    /**
     * Lazy inflation means every onCreateView call returns the same root view for this fragment
     * instance.
     */
    private val binding: FragmentVip5Binding by lazy {
        FragmentVip5Binding.inflate(layoutInflater)
    }
    /**
     * PlanAdapter is an inner class so it can use the fragment's layoutInflater and call
     * refreshPrice from its click handler.
     */
    private val planAdapter = PlanAdapter()

    class CommentAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemCommentBinding>>() {
        // The comments are parsed from a raw JSON resource once, when the adapter is created; a
        // null parse result becomes an empty list.
        private val items = gson.fromJson<List<VipPage.Comment>>(
            ResourceUtils.readRawString(AppContext.instance, R.raw.vc),
            ParameterizedTypeImpl(VipPage.Comment::class.java)
        ) ?: listOf()

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemCommentBinding>, position: Int) {
            val item = items[position]

            // The avatar drawable is found by a name built from the row position, e.g. position 2
            // looks up "comment_avatar2"; getIdentifier yields 0 when no such drawable exists.
            holder.binding.avatar.setImageResource(
                AppContext.instance.resources.getIdentifier(
                    "comment_avatar$position", "drawable", AppContext.instance.packageName
                )
            )
            holder.binding.name.text = item.name
            holder.binding.desc.text = item.desc
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): BaseViewHolderWithBinding<ItemCommentBinding> {
            return BaseViewHolderWithBinding(
                ItemCommentBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    inner class PlanAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemPlanBinding>>() {
        private val plans = mutableListOf<VipPlan>()
        /**
         * This index can point past the end of plans, for example when the list is empty, so reads
         * go through getOrNull.
         */
        private var selectedPosition = 0

        override fun getItemCount() = plans.size

        fun getSelectedPlan(): VipPlan? = plans.getOrNull(selectedPosition)

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemPlanBinding>, position: Int) {
            val item = plans[position]

            holder.binding.root.isSelected = selectedPosition == position
            holder.binding.title.text = item.title

            // Badge priority: the plan's own badge text wins; otherwise the first row gets the
            // new-user badge; otherwise the badge is hidden.
            val badgeText = item.getSkuBadge()
            if (badgeText != null) {
                holder.binding.badge.visibility = View.VISIBLE
                holder.binding.badge.text = badgeText
            } else if (position == 0) {
                holder.binding.badge.setText(R.string.badge_new_user)
                holder.binding.badge.visibility = View.VISIBLE
            } else {
                holder.binding.badge.visibility = View.GONE
            }

            // Trial plans show their display price instead of the regular price, and the currency
            // symbol gets a separate font size.
            holder.binding.price.setText(
                SpanUtils()
                    .append(getCurrencySymbol())
                    .setFontSize(15, true)
                    .append(if (item.isTrial) item.formatDisplayPriceYuan() else item.formatPriceYuan())
                    .create()
            )

            val purchaseDesc = item.getPurchaseDesc() ?: ""
            if (purchaseDesc.isNotEmpty()) {
                holder.binding.price2.text = purchaseDesc
                // The secondary line is highlighted only when the description begins with the
                // currency symbol.
                holder.binding.price2.setHighlighted(
                    purchaseDesc.startsWith(getCurrencySymbol())
                )
            } else {
                // The text is cleared explicitly because a recycled holder may still show the
                // previous plan's description.
                holder.binding.price2.text = ""
            }
            holder.itemView.setOnClickListener {
                // The position is read at click time rather than captured at bind time; an unbound
                // holder gives -1, and getSelectedPlan then returns null.
                selectedPosition = holder.bindingAdapterPosition
                // A full rebind is needed so the previously selected row loses its isSelected
                // state.
                notifyDataSetChanged()
                refreshPrice()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): BaseViewHolderWithBinding<ItemPlanBinding> {
            return BaseViewHolderWithBinding(
                ItemPlanBinding.inflate(layoutInflater, parent, false)
            )
        }

        fun setPlans(value: List<VipPlan>) {
            plans.clear()
            plans.addAll(value)

            // If the third plan is flagged default, the selection is 2; if no plan is flagged,
            // indexOfFirst returns -1 and the next line clamps it to 0.
            selectedPosition = value.indexOfFirst { it.isDefault }
            if (selectedPosition < 0) selectedPosition = 0
            notifyDataSetChanged()
        }
    }

    private fun setupBanner(): Banner<*, *> {
        binding.planRecycler.layoutManager = GridLayoutManager(getSafeContext(), 3)
        binding.planRecycler.adapter = planAdapter
        binding.commentRecycler.layoutManager = LinearLayoutManager(getSafeContext())
        binding.commentRecycler.adapter = CommentAdapter()
        binding.payButton.setOnClickListener {
            vipPage?.onPayClick()
        }
        // 197 dp is converted to pixels before it is passed as a float height.
        binding.noTouchArea.setNoTouchAreaHeight(dpToPx(197).toFloat())
        // The lifecycle observer ties banner autoplay to the view lifecycle; the three images
        // rotate every 4000 ms.
        return binding.banner.addBannerLifecycleObserver(viewLifecycleOwner).setAdapter(
            VipBannerAdapter(
                listOf(
                    R.drawable.vip_banner_0, R.drawable.vip_banner_1, R.drawable.vip_banner_2,
                )
            )
        ).setIndicator(RectangleIndicator(getSafeContext())).setLoopTime(4_000L)
    }

    /**
     * The base class reads the chosen plan through this method.
     */
    override fun getSelectedSku(): VipPlan? {
        return planAdapter.getSelectedPlan()
    }

    /**
     * Reports the checkbox state, which onVipStatusChanged sets from outside.
     */
    override fun isVip(): Boolean {
            return binding.checkbox.isChecked
        }

    override fun onVipStatusChanged(isVip: Boolean) {
        binding.checkbox.isChecked = isVip
    }

    override fun refreshUi() {
        // Only show the plans of the selected channel, if one is selected
        val plans = if (selectedChannel != -1) {
            // A value of -1 means no channel is chosen, so every sku is shown.
            skus.filter { it.channel == selectedChannel }.toMutableList()
        } else {
            skus
        }
        planAdapter.setPlans(plans)
        // refreshPrice must run after setPlans so the button reflects the newly chosen default
        // plan.
        refreshPrice()
    }

    private fun refreshPrice() {
        val selectedPlan = getSelectedSku()
        // No plan is selected when the filtered list is empty, so the button falls back to generic
        // text.
        if (null == selectedPlan) {
            updateAgreeCheckBox(binding.checkbox)
            binding.payButton.setText(R.string.pay_vip_now)
            return
        }
        val payText = if (selectedPlan.isTrial) {
            R.string.pay_vip_trial_now
        } else {
            R.string.pay_vip_now_money
        }
        // A non-empty subscribe text on the plan replaces the composed label below.
        selectedPlan.getSubscribeButtonText().let {
            if (it.isNullOrEmpty()) {
                // The composed label is the action text, a 5 dp gap, the currency symbol and the
                // price, using the same trial rule as the plan rows.
                binding.payButton.setText(SpanUtils.with(binding.payButton)
                    .append(getString(payText))
                    .appendSpace(dpToPx(5))
                    .append(getCurrencySymbol())
                    .append(if (selectedPlan.isTrial) selectedPlan.formatDisplayPriceYuan() else selectedPlan.formatPriceYuan())
                    .create())
            } else {
                binding.payButton.setText(it)
            }
        }
        updateAgreeCheckBox(
            binding.checkbox, selectedPlan
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adapters and listeners are attached before loadVipData is called.
        setupBanner()
        loadVipData()
    }
}
