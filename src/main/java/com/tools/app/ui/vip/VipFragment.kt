/*
 * The base class supplies the plans (skus), the selected pay channel and the pay flow. This page
 * shows them in a three-column plan grid and reports back the selected plan and the agreement
 * checkbox. Each refreshUi narrows the plans to the selected channel, resets the selection to the
 * default plan and refreshes the checkbox for it.
 */
package com.tools.app.ui.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentVipBinding
import app.binding.ItemPlanBinding
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.getCurrencySymbol
import paymodel.VipPlan

/**
 * The VIP page of every skin without its own version: plan grid, pay channels, agreement and pay
 * button.
 */
class VipFragment : BaseVipFragment() {
    private val binding by lazy { FragmentVipBinding.inflate(layoutInflater) }
    private val planAdapter = PlanAdapter()

    inner class PlanAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemPlanBinding>>() {
        private val plans = ArrayList<VipPlan>()
        // An index into plans that can point past the end, so reads go through getOrNull.
        private var selectedIndex = 0

        fun setPlans(value: List<VipPlan>) {
            plans.clear()
            plans.addAll(value)
            // The first default plan is chosen, else index 0; an empty list also gives 0, and
            // getSelectedPlan then returns null.
            selectedIndex = value.indexOfFirst { it.isDefault }.takeIf { it != -1 } ?: 0
            notifyDataSetChanged()
        }

        // Null when the list is empty or the index is out of range.
        fun getSelectedPlan(): VipPlan? = plans.getOrNull(selectedIndex)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BaseViewHolderWithBinding(ItemPlanBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemPlanBinding>, position: Int) {
            val plan = plans[position]
            holder.binding.root.isSelected = selectedIndex == position
            holder.binding.title.text = plan.title
            holder.binding.price.text = getCurrencySymbol() + plan.formatPriceYuan()
            holder.itemView.setOnClickListener {
                // Reads the holder's current position rather than the bound one. NO_POSITION (-1)
                // makes getSelectedPlan return null.
                selectedIndex = holder.bindingAdapterPosition
                // Every row is rebound so the old selection clears and the new one shows.
                notifyDataSetChanged()
                // The agreement checkbox is refreshed for the newly chosen plan.
                updateAgreeCheckBox(binding.checkbox, getSelectedSku())
            }
        }

        override fun getItemCount() = plans.size
    }

    override fun getSelectedSku(): VipPlan? = planAdapter.getSelectedPlan()

    /**
     * The answer is the checkbox state, which onVipStatusChanged keeps in step.
     */
    override fun isVip(): Boolean = binding.checkbox.isChecked

    override fun onVipStatusChanged(vip: Boolean) {
        binding.checkbox.isChecked = vip
    }

    override fun refreshUi() {
        // -1 means no channel filter, so every plan is listed.
        val plans = if (selectedChannel != -1) skus.filter { it.channel == selectedChannel } else skus
        planAdapter.setPlans(plans)
        updateAgreeCheckBox(binding.checkbox, getSelectedSku())
    }

    /**
     * Channel 0 maps to the wx view and 1 to the ali view; any other channel has no view.
     */
    override fun createChannelView(payChannel: Int): View? = when (payChannel) {
        0 -> binding.wxChannel
        1 -> binding.aliChannel
        else -> null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.planList.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.planList.adapter = planAdapter
        binding.payButton.setText(R.string.pay_vip_now)
        // vipPage may be null, and then the tap does nothing.
        binding.payButton.setOnClickListener { vipPage?.onPayClick() }
        // Loading starts after the grid has its adapter, so results that arrive go to a ready
        // list.
        loadVipData()
    }
}
