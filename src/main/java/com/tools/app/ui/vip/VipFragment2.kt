/*
 * A VIP purchase screen built on BaseVipFragment: a looping image banner, a looping banner of user
 * comments read from a raw JSON resource, a three-column grid of plans, a pay button and an
 * agreement checkbox. refreshUi filters the inherited skus by selectedChannel, hands them to
 * PlanAdapter, and refreshPrice then rebuilds the pay button from the plan the adapter has
 * selected. getSelectedSku reads the same adapter selection, and tapping a plan changes it and
 * calls refreshPrice again. After each refresh, a posted layout check tightens two top margins
 * once the views have been measured.
 */
package com.tools.app.ui.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CommentItemBinding
import app.binding.FragmentVip2Binding
import app.binding.VipItemBinding
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.ToastUtils
import com.tools.app.common.getCurrencySymbol
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.formatDisplayPriceYuan
import com.tools.app.common.getPurchaseDesc
import com.tools.app.common.getSkuBadge
import com.tools.app.common.getSubscribeButtonText
import com.tools.app.common.gson
import com.tools.app.utils.ResourceUtils
import com.tools.app.utils.SpanUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import paymodel.VipPlan

class VipFragment2 : BaseVipFragment() {

    /**
     * Lazy, so the same binding and root view are reused for the life of the fragment instance,
     * including every onCreateView call.
     */
    private val binding by lazy { FragmentVip2Binding.inflate(layoutInflater) }

    private val planAdapter = PlanAdapter()

    /**
     * Parsed once when the fragment is constructed; a null parse result becomes an empty list, so
     * the comment banner then has no pages.
     */
    private val comments = gson().fromJson<List<VipPage.Comment>?>(
        ResourceUtils.readRawText(
            AppContext.instance,
            R.raw.vc
        ),
        ParameterizedTypeImpl(VipPage.Comment::class.java)
    ).orEmpty()

    override fun getSelectedSku(): VipPlan? {
        return planAdapter.getSelectedPlan()
    }

    /**
     * Mirrors the checkbox, which onVipStatusChanged writes, so the checked state is the only VIP
     * flag this class keeps.
     */
    override fun isVip(): Boolean {
        return binding.checkbox.isChecked
    }

    override fun onVipStatusChanged(isVip: Boolean) {
        binding.checkbox.isChecked = isVip
    }

    override fun refreshUi() {
        // -1 means no channel filter and the full list is passed on; setPlans copies its input
        // into the adapter's own list either way.
        val skuList = if (selectedChannel != -1) {
            skus.filter { it.channel == selectedChannel }.toMutableList()
        } else {
            skus
        }
        planAdapter.setPlans(skuList)
        refreshPrice()

        // Posted so the window positions read in adjustTopMargins come after the layout pass for
        // the new plans.
        binding.root.post {
            adjustTopMargins()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBanners()

        loadVipData()
    }

    /**
     * The comment banner is returned, but onViewCreated ignores the result.
     */
    private fun initBanners(): Banner<*, *> {
        binding.planList.layoutManager =
            GridLayoutManager(
                /* context = */ hostContext,
                /* spanCount = */ 3
            )
        binding.planList.adapter = planAdapter

        binding.payButton.setOnClickListener { vipPage?.onPayClick() }

        // Sets a 215 dp height, converted to pixels, on the no-touch area.
        binding.noTouchArea.setNoTouchAreaHeight(ToastUtils.dpToPxFloat(215f))

        // The lifecycle observer ties banner autoplay to the view lifecycle; images turn every
        // 4000 ms, comments every 6000 ms.
        binding.imageBanner.addBannerLifecycleObserver(viewLifecycleOwner)
            .setAdapter(
                ImageBannerAdapter(
                    listOf(
                        R.drawable.vip_banner_0,
                        R.drawable.vip_banner_1,
                        R.drawable.vip_banner_2
                    )
                )
            )
            .setIndicator(
                CircleIndicator(
                    /* context = */ hostContext
                )
            )
            .setLoopTime(4000)

        return binding.commentBanner.addBannerLifecycleObserver(viewLifecycleOwner)
            .setAdapter(CommentBannerAdapter())
            .setIndicator(
                CircleIndicator(
                    /* context = */ hostContext
                )
            )
            .setLoopTime(6000)
    }

    /**
     * Inner so it can read the fragment's comments list and layoutInflater.
     */
    inner class CommentBannerAdapter :
        BannerAdapter<VipPage.Comment, BaseViewHolderWithBinding<CommentItemBinding>>(comments) {

        override fun onCreateHolder(
            parent: ViewGroup?,
            viewType: Int
        ): BaseViewHolderWithBinding<CommentItemBinding> {
            return BaseViewHolderWithBinding(
                CommentItemBinding.inflate(
                    /* inflater = */ layoutInflater,
                    /* parent = */ parent,
                    /* attachToParent = */ false
                )
            )
        }

        override fun onBindView(
            holder: BaseViewHolderWithBinding<CommentItemBinding>?,
            data: VipPage.Comment,
            position: Int,
            size: Int
        ) {
            holder?.binding?.let {
                // The avatar is looked up by name from the page position, e.g. position 2 gives
                // drawable "comment_avatar2"; getIdentifier returns 0 when no such drawable
                // exists.
                it.avatar.setImageResource(
                    AppContext.instance.resources.getIdentifier(
                        /* name = */ "comment_avatar${position}",
                        /* defType = */ "drawable",
                        /* defPackage = */ AppContext.instance.packageName
                    )
                )
                it.name.text = data.name
                it.desc.text = data.desc
            }
        }
    }

    class ImageBannerAdapter(
        data: List<Int>,
    ) :
        BannerImageAdapter<Int>(data) {
        override fun onBindView(
            holder: BannerImageHolder?,
            data: Int?,
            position: Int,
            size: Int
        ) {
            // A null item is passed on as resource id 0.
            holder?.imageView?.setImageResource(data ?: 0)
        }
    }

    inner class PlanAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<VipItemBinding>>() {

        private var plans = mutableListOf<VipPlan>()

        /**
         * Starts at 0; getSelectedPlan returns null while the list is empty or the index is out of
         * range.
         */
        private var selectedIndex = 0

        fun getSelectedPlan(): VipPlan? {
            return plans.getOrNull(selectedIndex)
        }

        fun setPlans(plans: List<VipPlan>) {
            this.plans.clear()
            this.plans.addAll(plans)

            // Selects the first recommended plan, e.g. flags [false, true, true] give index 1;
            // with none recommended the first plan is chosen.
            val recommendedIndex = plans.indexOfFirst { it.isRecommended }
            selectedIndex = if (recommendedIndex >= 0) recommendedIndex else 0

            // A full refresh, since both the items and the selected row may have changed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<VipItemBinding> {
            return BaseViewHolderWithBinding(
                VipItemBinding.inflate(
                    /* inflater = */ layoutInflater,
                    /* parent = */ parent,
                    /* attachToParent = */ false
                )
            )
        }

        override fun getItemCount(): Int {
            return plans.size
        }

        override fun onBindViewHolder(
            holder: BaseViewHolderWithBinding<VipItemBinding>,
            position: Int,
        ) {
            val vipSku = plans[position]
            val binding = holder.binding
            binding.root.isSelected = selectedIndex == position
            binding.title.text = vipSku.title

            val badge = vipSku.getSkuBadge()

            // Badge priority: the plan's own badge, else the new-user badge only on the first
            // cell, else hidden.
            when {
                badge != null -> {
                    binding.badge.visibility = View.VISIBLE
                    binding.badge.text = badge
                }

                position == 0 -> {
                    binding.badge.setText(R.string.badge_new_user)
                    binding.badge.visibility = View.VISIBLE
                }

                else -> {
                    binding.badge.visibility = View.GONE
                }
            }

            // Currency symbol at size 15 followed by the amount; trial plans show the display
            // price instead of the regular price.
            val spannedPrice = SpanUtils()
                .append(getCurrencySymbol())
                .setFontSize(15, true)
                .append(if (vipSku.isTrial) vipSku.formatDisplayPriceYuan() else vipSku.formatPriceYuan())
                .create()
            binding.price.text = spannedPrice

            val priceDesc = vipSku.getPurchaseDesc().orEmpty()
            if (priceDesc.isNotEmpty()) {
                binding.price2.text = priceDesc
                // The second line is highlighted only when it starts with the currency symbol.
                ToastUtils.setHighlighted(binding.price2, priceDesc.startsWith(getCurrencySymbol()))
            } else {
                // Cleared because holders are recycled and would otherwise keep an earlier plan's
                // text.
                binding.price2.text = ""
            }

            holder.itemView.setOnClickListener {
                // Position is read at click time rather than captured at bind time; if it is
                // NO_POSITION, getSelectedPlan yields null and refreshPrice falls back to the
                // plain label.
                selectedIndex = holder.bindingAdapterPosition
                notifyDataSetChanged()
                refreshPrice()
            }
        }
    }

    private fun refreshPrice() {
        val sku = getSelectedSku()
        // With no plan selected, the checkbox is updated without a plan and the button shows the
        // plain pay label.
        if (sku == null) {
            updateAgreeCheckBox(binding.checkbox)
            binding.payButton.setText(R.string.pay_vip_now)
            return
        }

        val titleRes =
            if (sku.isTrial) R.string.pay_vip_trial_now else R.string.pay_vip_now_money

        // A non-empty custom text replaces the whole title-plus-price label.
        val customButtonText = sku.getSubscribeButtonText()
        if (customButtonText.isNullOrEmpty()) {
            val builder = SpanUtils.with(binding.payButton)
                .append(getString(titleRes))
                .appendSpace(ToastUtils.dpToPx(5))
                .append(getCurrencySymbol())
                .append(if (sku.isTrial) sku.formatDisplayPriceYuan() else sku.formatPriceYuan())
                .create()
            binding.payButton.text = builder
        } else {
            binding.payButton.text = customButtonText
        }

        updateAgreeCheckBox(binding.checkbox, sku)
    }

    // 在commentBanner底部与planSection顶部之间距离超过20dp时，调整topMargin
    private fun adjustTopMargins() {
        // Both positions are window coordinates, so the gap is comparable even though the views
        // sit in different parents.
        val commentBannerLocation = IntArray(2)
        binding.commentBanner.getLocationInWindow(commentBannerLocation)
        val commentBannerBottom =
            commentBannerLocation[1] + binding.commentBanner.height

        val planSectionLocation = IntArray(2)
        binding.planSection.getLocationInWindow(planSectionLocation)
        val planSectionTop = planSectionLocation[1]

        // E.g. banner bottom at 900 px and plan section top at 980 px give 80 px, which exceeds 20
        // dp on a 3x screen (60 px), so both margins are set.
        val distance = planSectionTop - commentBannerBottom
        if (distance > ToastUtils.dpToPx(20)) {
            // 调整contentTop的topMargin
            val contentTopParams = binding.contentTop.layoutParams as ConstraintLayout.LayoutParams
            // Margins are assigned fixed values, not added to, so repeated refreshes do not
            // accumulate.
            contentTopParams.topMargin = ToastUtils.dpToPx(15)
            binding.contentTop.layoutParams = contentTopParams

            // 调整bottomSection的topMargin
            val bottomParams = binding.bottomSection.layoutParams as ConstraintLayout.LayoutParams
            bottomParams.topMargin = ToastUtils.dpToPx(25)
            binding.bottomSection.layoutParams = bottomParams
        }
    }
}
