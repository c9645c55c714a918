/*
 * Shows a VIP purchase screen with a three-column grid of plans, a list of user comments read from
 * a raw JSON resource, a looping image banner and a pay button. refreshUi narrows the host's SKU
 * list to the selected channel and hands it to ProductAdapter, which picks the default plan. A row
 * click or any refreshUi call then runs refreshPriceView, which rewrites the pay button label and
 * the agreement checkbox from the chosen plan. The base class reads the selected plan and checkbox
 * state through getSelectedSku and isVip, and sets the checkbox through onVipStatusChanged.
 */
package com.tools.app.ui.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentVip6Binding
import app.binding.ItemCommentBinding
import app.binding.ItemVipBinding
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.ToastUtils
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.formatDisplayPriceYuan
import com.tools.app.common.getCurrencySymbol
import com.tools.app.common.getPurchaseDesc
import com.tools.app.common.getSkuBadge
import com.tools.app.common.getSubscribeButtonText
import com.tools.app.common.gson
import com.tools.app.utils.ResourceUtils
import com.tools.app.utils.SpanUtils
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import paymodel.VipPlan

class VipFragment6 : BaseVipFragment() {
    override fun getSelectedSku(): VipPlan? {
        return optionAdapter.getSelectedProduct()
    }

    override fun isVip(): Boolean {
        // The state lives only in the checkbox, so onVipStatusChanged and user taps both change
        // what this returns.
        return binding.checkbox.isChecked
    }

    override fun onVipStatusChanged(isVip: Boolean) {
        binding.checkbox.isChecked = isVip
    }

    override fun refreshUi() {
        // Only show the SKUs of the selected channel, if one is selected
        val skus = if (getSelectedChannel() != -1) {
            // The local skus shadows the inherited list. The value -1 means no channel is chosen.
            // For example, channel 2 keeps only plans whose channel is 2, in a new list.
            skus.filter { it.channel == getSelectedChannel() }.toMutableList()
        } else {
            skus
        }
        // setProducts resets the selection to the default plan, so the price view is refreshed
        // afterwards to match that selection.
        optionAdapter.setProducts(skus)
        refreshPriceView()
    }

    class VipBannerAdapter(images: List<Int>) :
        BannerImageAdapter<Int>(images) {
        override fun onBindView(
            holder: BannerImageHolder?,
            data: Int?,
            position: Int,
            size: Int,
        ) {
            // A null entry falls back to resource id 0.
            holder?.imageView?.setImageResource(data ?: 0)
        }
    }

    private val optionAdapter = ProductAdapter()

    inner class ProductAdapter :
        RecyclerView.Adapter<BaseViewHolderWithBinding<ItemVipBinding>>() {

        private val products = ArrayList<VipPlan>()
        // This index points into products. Every setProducts call replaces it, and
        // getSelectedProduct treats an out-of-range value as no selection.
        private var selectedIndex = 0//默认选中第一个

        override fun getItemCount(): Int {
            return products.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<ItemVipBinding> {
            val binding = ItemVipBinding.inflate(layoutInflater, parent, false)
            return BaseViewHolderWithBinding(binding)
        }

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemVipBinding>, position: Int) {
            val item = products[position]
            val binding = holder.binding

            // Only the row at selectedIndex is marked selected.
            binding.root.isSelected = selectedIndex == position

            binding.name.text = item.getDisplayName()

            // SKU badge, otherwise a "new user" badge on the first item
            val badge = item.getSkuBadge()
            if (badge != null) {
                binding.badge.visibility = View.VISIBLE
                binding.badge.text = badge
            } else if (position == 0) {
                binding.badge.setText(R.string.badge_new_user)
                binding.badge.visibility = View.VISIBLE
            } else {
                binding.badge.visibility = View.GONE
            }

            // Trial plans show their display price and other plans show their regular price. The
            // currency symbol gets the font-size and bold spans.
            binding.price.text = SpanUtils().append(getCurrencySymbol())
                .setFontSize(15, true).setBold()
                .append(if (item.isTrial) item.formatDisplayPriceYuan() else item.formatPriceYuan())
                .create()

            val desc = item.getPurchaseDesc() ?: ""
            if (desc.isNotEmpty()) {
                binding.price2.text = desc
                // The text is highlighted only when the description begins with the same currency
                // symbol used in the price.
                ToastUtils.setHighlighted(binding.price2, desc.startsWith(getCurrencySymbol()))
            } else {
                binding.price2.text = ""
            }

            holder.itemView.setOnClickListener {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after the list changes. If the row is gone, the position is -1,
                // and getOrNull then yields no plan.
                selectedIndex = holder.bindingAdapterPosition
                // A full rebind is needed because the previously selected row must also lose its
                // selected state.
                notifyDataSetChanged()
                refreshPriceView()
            }
        }

        fun setProducts(products: List<VipPlan>) {
            this.products.clear()
            this.products.addAll(products)
            // indexOfFirst returns -1 when no plan is marked default. For example, a default at
            // index 2 gives selectedIndex 2. An empty list ends at 0, and getSelectedProduct then
            // returns null.
            selectedIndex = products.indexOfFirst { it.isDefault }
            if (selectedIndex < 0) {
                selectedIndex = 0 // 如果没有默认项，默认选中第一个
            }
            notifyDataSetChanged()
        }

        fun getSelectedProduct() = products.getOrNull(selectedIndex)
    }

    class CommentAdapter :
        RecyclerView.Adapter<BaseViewHolderWithBinding<ItemCommentBinding>>() {

        /**
         * The JSON is parsed once when the adapter is built. A null parse result becomes an empty
         * list.
         */
        private val comments = gson().fromJson<List<VipPage.Comment>?>(
            ResourceUtils.readRawText(AppContext.instance, R.raw.vc),
            ParameterizedTypeImpl(VipPage.Comment::class.java)
        ).orEmpty()

        override fun getItemCount(): Int {
            return comments.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<ItemCommentBinding> {
            val binding = ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BaseViewHolderWithBinding(binding)
        }

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemCommentBinding>, position: Int) {
            val item = comments[position]
            val binding = holder.binding

            // The avatar is looked up by a name built from the position, such as "comment_avatar3"
            // for row 3. getIdentifier returns 0 when no drawable has that name.
            binding.avatar.setImageResource(
                AppContext.instance.resources.getIdentifier(
                    "comment_avatar${position}", "drawable",
                    AppContext.instance.packageName))
            binding.name.text = item.name
            binding.desc.text = item.desc
        }
    }

    /**
     * The binding is inflated once per fragment instance and reused by every onCreateView call.
     */
    private val binding by lazy {
        FragmentVip6Binding.inflate(layoutInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Views and adapters are set up before loading, so the data has lists to fill.
        loadVipData()
    }

    private fun setupViews() {
        binding.optionList.layoutManager = GridLayoutManager(getHostContext(), 3)
        binding.optionList.adapter = optionAdapter
        binding.commentList.layoutManager = LinearLayoutManager(getHostContext())
        binding.commentList.adapter = CommentAdapter()

        binding.payButton.setOnClickListener {
            vipPage?.onPayClick()
        }
        binding.scrollLayout.setNoTouchAreaHeight(ToastUtils.dpToPx(206f))

        // Tying the banner to the view lifecycle lets it start and stop looping with the view. It
        // advances every 5000 ms.
        binding.banner.addBannerLifecycleObserver(viewLifecycleOwner)
            .setAdapter(
                VipBannerAdapter(
                    listOf(
                        R.drawable.vip_banner_0,
                        R.drawable.vip_banner_1,
                        R.drawable.vip_banner_2,
                    )
                )
            )
            .setIndicator(CircleIndicator(getHostContext()))
            .setLoopTime(5000)
    }

    private fun refreshPriceView() {
        val selectedSku = getSelectedSku()
        // With no plan, the button shows the generic label and the checkbox is updated without a
        // SKU.
        if (selectedSku == null) {
            updateAgreeCheckBox(binding.checkbox)
            binding.payButton.setText(R.string.pay_vip_now)
            return
        }

        val priceTextRes = if (selectedSku.isTrial) {
            R.string.pay_vip_trial_now
        } else {
            R.string.pay_vip_now_money
        }
        // Prefer the SKU's own button text, otherwise build "label + symbol + price"
        val price: CharSequence = selectedSku.getSubscribeButtonText()
            ?.takeIf { it.isNotEmpty() } ?: run {
            SpanUtils.with(binding.payButton)
                .append(getString(priceTextRes))
                .appendSpace(ToastUtils.dpToPxInt(5))
                .append(getCurrencySymbol())
                .append(if (selectedSku.isTrial) selectedSku.formatDisplayPriceYuan() else selectedSku.formatPriceYuan())
                .create()
        }
        binding.payButton.text = price

        updateAgreeCheckBox(binding.checkbox, selectedSku)
    }
}
