/*
 * Runs the purchase screen. It loads plans with Data.loadSkus, groups them by kind, picks one
 * group from the member status and shows it in a horizontal list that can be filtered by payment
 * channel. Choosing a plan rewrites the pay button label and the agreement text. The pay button
 * asks for agreement first, then calls PaySdk.purchase; on success it reports events, runs the
 * static callback and closes. Shared state is skus (the full list), payChannel (the filter) and
 * the adapter's selectedIndex, so refreshSkuList must run after either of the first two changes.
 */
package com.zenlenor.king.translator.ex.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.App
import com.tools.app.EventKeys
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.CommonViewUtils
import com.tools.app.common.Data
import com.tools.app.common.LanguagePrefs
import com.tools.app.common.UIHelper
import com.tools.app.common.formatPriceYuan
import com.tools.app.common.formatOriginalPriceYuan
import com.tools.app.common.formatDisplayPriceYuan
import com.tools.app.common.getCurrencySymbol
import com.tools.app.common.getPeriodUnit
import com.tools.app.common.getPurchaseDesc
import com.tools.app.common.getSkuBadge
import com.tools.app.common.isEnabledFlag
import com.tools.app.common.isSkuTypeTwo
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openTerms
import com.tools.app.common.openVipSubscribe
import com.tools.app.common.openVipTerms
import com.tools.app.flowbus.FlowBus
import com.tools.app.ui.PayBannerFragment
import com.tools.app.utils.SpanUtils
import com.tools.app.v7ui.dialog.VipAgreementDialog
import com.tools.pay.PaySdk
import com.tools.pay.platform.PayPlatformHelper
import com.tools.pay.platform.checkHuaweiSubscription
import com.tools.pay.platform.initHuawei
import com.tools.pay.ui.VipAccountDialog
import app.binding.ActivityPurchaseBinding
import app.binding.ItemSkuBinding
import com.tools.app.v7ui.dialog.MessageDialog
import paymodel.VipPlan
import member.MemberCheck
import kotlinx.coroutines.launch

class PurchasePage : BaseActivity() {
    private val binding by lazy { ActivityPurchaseBinding.inflate(layoutInflater) }

    /**
     * Read once, on first use. start() lowercases it, and a missing extra becomes empty, which
     * skips the per-source success event in reportPaySuccess.
     */
    private val from by lazy { intent.getStringExtra("from") ?: "" }

    private val skuAdapter = SkuAdapter()
    /**
     * Three cards split the width left after subtracting SizeUtils.dp2px(32f) from
     * ScreenUtils.getScreenWidth(). Integer division drops the remainder, so 1000 − 96 = 904 gives 301.
     */
    private var itemWidth = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32f)) / 3

    // 支付方式选择：-1=全部显示, 0=微信, 1=支付宝
    private var payChannel = -1
    /**
     * Full plan list for the chosen member branch. refreshSkuList only reads from it, so switching
     * channel never loses entries.
     */
    private val skus = ArrayList<VipPlan>()

    companion object {
        // 支付完成后的回调
        private var backCallback: (() -> Unit)? = null

        /** 设置返回回调 */
        fun setCallback(callback: (() -> Unit)?) {
            backCallback = callback
        }

        /**
         * 打开购买页
         */
        fun start(context: Context, from: String = "", callback: (() -> Unit)? = null) {
            // Replaces any earlier callback, even with null when none is passed, so a callback
            // from a previous launch is never run for this one.
            setCallback(callback)
            val intent = Intent(context, PurchasePage::class.java)
            intent.putExtra("from", from.lowercase())
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * 构建协议文本 SpanUtils
     * @param item 选中的 Sku，为 null 时使用"用户协议/隐私政策"文案
     */
    private fun buildAgreementText(item: VipPlan? = null): SpanUtils {
        // A null item gives false here, so the default text links to the user agreement and
        // privacy policy. Only isSkuTypeTwo plans get the VIP terms and subscribe links.
        val isVipType = item?.isSkuTypeTwo() == true
        // Each setClickSpan follows the append of the link name it belongs to, and its onClick
        // checks the same isVipType flag.
        return SpanUtils.with(binding.checkbox)
            .append(getString(R.string.vip_check_tip_part1))
            .append(getString(if (isVipType) R.string.vip_terms else R.string.user_agreement))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (isVipType) openVipTerms(this@PurchasePage)
                    else openTerms(this@PurchasePage)
                }
            })
            .append(getString(R.string.vip_check_tip_part2))
            .append(getString(if (isVipType) R.string.vip_subscribe else R.string.privacy_policy))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (isVipType) openVipSubscribe(this@PurchasePage)
                    else openPrivacyPolicy(this@PurchasePage)
                }
            })
    }

    /**
     * 通过 SDK 调用支付
     */
    private fun payWithSdk(sku: VipPlan) {
        // The product id is stored as pending before the purchase starts. Both the error callback
        // and finishWithCallback reset it to 0, so a nonzero value means a purchase is still open.
        LanguagePrefs.setPendingOrder(sku.productId)
        // On success it shows a toast, reports, then closes via finishWithCallback. On error it
        // ignores the first two arguments and shows errMsg in a dialog with an OK button, leaving
        // the page open.
        PaySdk.purchase(
            activity = this,
            plan = sku,
            success = { plan ->
                CommonViewUtils.showToast(R.string.pay_sdk_pay_success)
                // 支付成功后上报
                reportPaySuccess(plan)
                finishWithCallback()
            },
            error = { _, _, errMsg ->
                LanguagePrefs.setPendingOrder(0)
                MessageDialog(this)
                    .setMessage(errMsg)
                    .setPositiveButton(App.getInstance().getString(R.string.ok))
                    .show()
            }
        )
    }

    override fun isEdgeToEdge(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // initView sets the default agreement text and click listeners before initData starts
        // loading. updatePriceInfo replaces that text once the list arrives.
        initView()
        initData()

        // 打点 页面进入
        FunReportSdk.getInstance().reportEventOnlyOnMap("d_y", mapOf("from" to from))

        // 检查是否为首次启动，打点 is_ibu_user
        if (LanguagePrefs.isFirstLaunch()) {
            // The flag is cleared before the check, so is_ibu_user is reported at most once for
            // each stored first-launch state.
            LanguagePrefs.setFirstLaunch(false)
            if (FunReportSdk.getInstance().isIbuOfTranslate()) {
                FunReportSdk.getInstance().reportEventOnlyOnFun("is_ibu_user")
            }
        }

        // PaySdk.initHuawei runs only when isEnabledFlag and MemberCheck.isVipMember() are both
        // true.
        if (isEnabledFlag && MemberCheck.isVipMember()) {
            PaySdk.initHuawei(this)
        }
    }

    override fun onDestroy() {
        // Both fields are static. Clearing them here means a closed page leaves no listener or
        // callback behind for a later start.
        PayBannerFragment.listener = null
        backCallback = null
        super.onDestroy()
    }

    private fun initData() {
        // 监听 VIP 状态变化
        FlowBus.observe(this, EventKeys.VIP_CHANGED, sticky = true) {
            // 更新协议勾选状态
            binding.checkbox.setChecked(Data.isLoggedIn())
        }

        // Runs in lifecycleScope, so loading is cancelled if the activity is destroyed before
        // Data.loadSkus returns.
        lifecycleScope.launch {
            val skuList = Data.loadSkus()

            val vipSkus = mutableListOf<VipPlan>()      // kind 5
            val svipSkus = mutableListOf<VipPlan>()     // kind 7
            val intlSkus = mutableListOf<VipPlan>()     // kind 1（支付宝）
            val domesticSkus = mutableListOf<VipPlan>() // kind 0（微信）

            // 按 kind 字段分类
            skuList.forEach { sku ->
                when (sku.kind) {
                    5 -> vipSkus.add(sku)
                    7 -> svipSkus.add(sku)
                    1 -> intlSkus.add(sku)
                    0 -> domesticSkus.add(sku)
                }
            }
            when {
                // The first matching branch wins. For example, a VIP member with no kind 5 plans
                // who is not an SVIP member falls through to the last branch and sees kinds 1 and
                // 0.
                MemberCheck.isVipMember() && vipSkus.isNotEmpty() -> {
                    skus.clear()
                    skus.addAll(vipSkus)
                    payChannel = -1
                }
                MemberCheck.isSvipMember() && svipSkus.isNotEmpty() -> {
                    skus.clear()
                    skus.addAll(svipSkus)
                    payChannel = -1
                    // The SVIP branch also turns off the PaySdk.aliPay platform.
                    PayPlatformHelper.setPlatformEnabled(PaySdk.aliPay, false)
                }
                else -> {
                    // Kind 1 plans come before kind 0 plans. updatePayTypeVisibility then sets
                    // payChannel, so with both kinds present channel 1 is chosen and
                    // refreshSkuList shows only the kind 1 plans.
                    skus.clear()
                    skus.addAll(intlSkus)
                    skus.addAll(domesticSkus)

                    // 根据商品配置决定支付方式显示
                    val enableAli = intlSkus.isNotEmpty()
                    val enableWx = domesticSkus.isNotEmpty()
                    updatePayTypeVisibility(enableAli, enableWx)
                }
            }

            // 刷新列表显示（应用付费通道筛选）
            refreshSkuList()
        }
    }

    private fun initView() {
        // 绑定协议文本
        binding.checkbox.text = buildAgreementText().create()

        // 返回按钮
        binding.back.setOnClickListener(::onBackClick)

        // VIP 账户
        binding.account.setOnClickListener(::onAccountClick)

        // SKU 列表
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = skuAdapter

        // 支付方式
        CommonViewUtils.setRadius(binding.alipay, 5f)
        // Each channel button sets the filter and then refreshes. The refresh also resets the
        // selection to the recommended plan of the new list.
        binding.alipay.setOnClickListener(::onAlipayClick)
        CommonViewUtils.setRadius(binding.wechat, 5f)
        binding.wechat.setOnClickListener(::onWechatClick)

        // 支付按钮
        binding.payButton.setOnClickListener(::onVipButtonClick)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onAccountClick(view: View) {
        // The dialog reports success or failure. Success closes the page through
        // finishWithCallback, and failure only shows a toast.
        VipAccountDialog(this) { success ->
            if (success) {
                CommonViewUtils.showToast(R.string.pay_sdk_welcome_vip)
                finishWithCallback()
            } else {
                CommonViewUtils.showToast(R.string.pay_sdk_failed_to_find_account)
            }
        }.show()
    }

    private fun onAlipayClick(view: View) {
        selectPayChannel(1)
        refreshSkuList()
    }

    private fun onWechatClick(view: View) {
        selectPayChannel(0)
        refreshSkuList()
    }

    private fun onVipButtonClick(view: View) {
        onPayClick()
    }

    private fun onPayClick() {
        // 按钮点击打点
        FunReportSdk.getInstance().reportEventOnlyOnMap("d_y_b", mapOf("from" to from))
        // After PaySdk.hasPaid() the confirmation step is skipped. Otherwise confirming ticks the
        // box, so checkAgreementThenPay goes straight to startPay.
        if (PaySdk.hasPaid()) {
            checkAgreementThenPay()
        } else {
            UIHelper.confirmAgreement(this) {
                // 确认回调：勾选协议并继续支付
                binding.checkbox.setChecked(true)
                checkAgreementThenPay()
            }
        }
    }

    private fun updatePriceInfo() {
        val selectedSku = getSelectedSku()
        // An empty list gives no selection. Only the button label is reset and the agreement text
        // stays as it was.
        if (selectedSku == null) {
            binding.payText.setText(R.string.pay_vip_now)
            return
        }

        // Trial plans get their own label. Other plans use pay_vip_now_money.
        val buttonTextId =
            if (selectedSku.isTrial) R.string.pay_vip_trial_now else R.string.pay_vip_now_money
        binding.payText.setText(getString(buttonTextId))

        // 动态更新协议文本
        val spanUtils = buildAgreementText(selectedSku)
        // For isSkuTypeTwo plans the links are followed by part3, the original price, part4, the
        // period unit and part5.
        if (selectedSku.isSkuTypeTwo()) {
            spanUtils.append(getString(R.string.vip_check_tip_part3))
                .append(selectedSku.formatOriginalPriceYuan())
                .append(getString(R.string.vip_check_tip_part4))
                .append(selectedSku.getPeriodUnit())
                .append(getString(R.string.vip_check_tip_part5))
        }
        binding.checkbox.text = spanUtils.create()
    }

    /**
     * 完成界面并触发回调
     */
    private fun finishWithCallback() {
        // The callback is run once and then nulled, so a later onDestroy or a second call cannot
        // repeat it. After that, onBackPressed closes the page.
        LanguagePrefs.setPendingOrder(0)
        backCallback?.invoke()
        backCallback = null
        onBackPressed()
    }

    /**
     * 检查协议勾选后继续支付
     */
    private fun checkAgreementThenPay() {
        // 如果未勾选协议，显示协议弹窗
        if (!binding.checkbox.isChecked) {
            // Agreeing ticks the box and starts payment. Dismissing leaves it unticked and starts
            // nothing.
            VipAgreementDialog(this) {
                // 用户点击同意后勾选协议并继续支付
                binding.checkbox.setChecked(true)
                startPay()
            }.show()
        } else {
            // 已经勾选协议，直接继续支付
            startPay()
        }
    }

    /**
     * 上报支付成功相关打点事件
     */
    private fun reportPaySuccess(sku: VipPlan) {
        // vip_sub_suc is always sent, and a source-specific copy is sent when from is set. For
        // example, from "home" also sends vip_sub_suc_home.
        FunReportSdk.getInstance().reportEventOnlyOnFun("vip_sub_suc")
        if (from.isNotEmpty()) {
            FunReportSdk.getInstance().reportEventOnlyOnFun("vip_sub_suc_$from")
        }

        // 支付方式（kind）和商品类型（channel）
        val isWxPay = sku.kind == 0
        val isAliPay = sku.kind == 1
        val isHwPay = sku.channel == 5
        val isSub = sku.channel == 2
        val isVip = sku.channel == 1
        val isHwProd = sku.channel == 0
        val isUnknownProd = sku.channel == 4

        FunReportSdk.getInstance().reportEventOnlyOnFun("z_f")

        if (isWxPay) FunReportSdk.getInstance().reportEventOnlyOnFun("wx_z_f")
        if (isAliPay) FunReportSdk.getInstance().reportEventOnlyOnFun("zfb_z_f")

        if (isHwPay) {
            FunReportSdk.getInstance().reportEventOnlyOnFun("z_z_f")
            if (isWxPay) FunReportSdk.getInstance().reportEventOnlyOnFun("wx_z_z_f")
            if (isAliPay) FunReportSdk.getInstance().reportEventOnlyOnFun("zfb_z_z_f")
        }

        if (isSub) {
            FunReportSdk.getInstance().reportEventOnlyOnFun("y_z_f")
            if (isWxPay) FunReportSdk.getInstance().reportEventOnlyOnFun("wx_y_z_f")
            if (isAliPay) FunReportSdk.getInstance().reportEventOnlyOnFun("zfb_y_z_f")
        }

        if (isVip) {
            FunReportSdk.getInstance().reportEventOnlyOnFun("j_z_f")
            if (isWxPay) FunReportSdk.getInstance().reportEventOnlyOnFun("wx_j_z_f")
            if (isAliPay) FunReportSdk.getInstance().reportEventOnlyOnFun("zfb_j_z_f")
        }

        if (isHwProd) {
            FunReportSdk.getInstance().reportEventOnlyOnFun("n_z_f")
            if (isWxPay) FunReportSdk.getInstance().reportEventOnlyOnFun("wx_n_z_f")
            if (isAliPay) FunReportSdk.getInstance().reportEventOnlyOnFun("zfb_n_z_f")
        }

        if (isUnknownProd) {
            FunReportSdk.getInstance().reportEventOnlyOnFun("zs_z_f")
            if (isWxPay) FunReportSdk.getInstance().reportEventOnlyOnFun("wx_zs_z_f")
            if (isAliPay) FunReportSdk.getInstance().reportEventOnlyOnFun("zfb_zs_z_f")
        }
    }

    private fun selectPayChannel(channel: Int) {
        // Only the field and the two selected states change here. Callers must call refreshSkuList
        // afterwards to filter the list.
        payChannel = channel
        binding.alipay.isSelected = payChannel == 1
        binding.wechat.isSelected = payChannel == 0
    }

    /**
     * 开始支付流程
     */
    private fun startPay() {
        // 获取当前选中的 SKU
        val sku = getSelectedSku() ?: return
        // Kind 5 plans go through checkHuaweiSubscription first, and payWithSdk runs only when its outcome
        // succeeds; a failed outcome ends the flow with no message.
        if (sku.kind == 5) {
            PaySdk.checkHuaweiSubscription(this, true) { outcome ->
                if (outcome.isSuccess) {
                    payWithSdk(sku)
                }
            }
        } else {
            payWithSdk(sku)
        }
    }

    /**
     * 根据商品配置动态控制支付方式显示和默认选择
     */
    private fun updatePayTypeVisibility(enableAli: Boolean, enableWx: Boolean) {
        // With both kinds present, channel 1 is the default. With neither, the whole payTypeView
        // is hidden and payChannel is left unchanged.
        if (enableAli && enableWx) {
            // 两种支付都启用
            binding.payTypeView.visibility = View.VISIBLE
            binding.wechat.visibility = View.VISIBLE
            binding.alipay.visibility = View.VISIBLE
            binding.line.visibility = View.VISIBLE
            selectPayChannel(1) // 默认支付宝
        } else if (enableWx) {
            // 只有微信
            binding.payTypeView.visibility = View.VISIBLE
            binding.wechat.visibility = View.VISIBLE
            binding.alipay.visibility = View.GONE
            binding.line.visibility = View.GONE
            selectPayChannel(0) // 默认微信
        } else if (enableAli) {
            // 只有支付宝
            binding.payTypeView.visibility = View.VISIBLE
            binding.wechat.visibility = View.GONE
            binding.alipay.visibility = View.VISIBLE
            binding.line.visibility = View.GONE
            selectPayChannel(1) // 默认支付宝
        } else {
            // 都不启用，隐藏整个支付区域
            binding.payTypeView.visibility = View.GONE
        }
    }

    /**
     * 刷新 SKU 列表（应用付费通道筛选）
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshSkuList() {
        // 根据 payChannel 对当前商品列表进行过滤
        val filteredSkus = if (payChannel != -1) {
            // A value of -1 passes skus itself. setItems copies it into the adapter's own list, so
            // the two lists are not shared.
            skus.filter { it.kind == payChannel }.toMutableList()
        } else {
            skus
        }
        // 更新适配器
        skuAdapter.setItems(filteredSkus)
        // 更新价格显示
        updatePriceInfo()
    }

    /**
     * 获取当前选中的 SKU
     */
    private fun getSelectedSku(): VipPlan? {
        return skuAdapter.getSelectedItem()
    }

    inner class SkuAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemSkuBinding>>() {
        private val items = mutableListOf<VipPlan>()

        /**
         * getOrNull turns an index outside the list, such as 0 on an empty list, into a null
         * selection.
         */
        private var selectedIndex = 0

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(value: List<VipPlan>) {
            items.clear()
            items.addAll(value)
            // 找推荐项索引，找不到则选第一项（索引0）
            selectedIndex = items.indexOfFirst { it.isRecommended }.takeIf { it >= 0 } ?: 0
            notifyDataSetChanged()
        }

        fun getSelectedItem() = items.getOrNull(selectedIndex)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemSkuBinding> {
            val binding = ItemSkuBinding.inflate(layoutInflater, parent, false)
            return BaseViewHolderWithBinding(binding)
        }

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemSkuBinding>, position: Int) {
            val item = items[position]
            val binding = holder.binding

            // 动态计算宽度
            if (itemWidth != 0) {
                binding.root.layoutParams.width = itemWidth
            }

            // 设置选中状态
            binding.root.isSelected = selectedIndex == position

            // 标题
            binding.title.text = item.title

            // 角标
            val badge = item.getSkuBadge()
            // A plan's own badge wins. Otherwise only position 0 gets the new-user badge. Every
            // branch sets visibility because view holders are reused.
            if (badge != null) {
                binding.badge.visibility = View.VISIBLE
                binding.badge.text = badge
            } else {
                if (position == 0) {
                    binding.badge.setText(R.string.badge_new_user)
                    binding.badge.visibility = View.VISIBLE
                } else binding.badge.visibility = View.GONE
            }

            // 价格
            val priceStr = SpanUtils()
                .append(getCurrencySymbol())
                .setFontSize(12, true)
                .append(if (item.isTrial) item.formatDisplayPriceYuan() else item.formatPriceYuan())
                .setBold()
                .create()
            binding.price.text = priceStr

            // 底部说明文字
            val purchaseDesc = item.getPurchaseDesc().orEmpty()
            // A null description becomes empty and clears the text. The highlight is on only when
            // the text starts with the currency symbol.
            if (purchaseDesc.isNotEmpty()) {
                binding.price2.text = purchaseDesc
                // 以货币符号开头时使用高亮样式
                val isCurrency = purchaseDesc.startsWith(getCurrencySymbol())
                CommonViewUtils.setHighlighted(binding.price2, isCurrency)
            } else {
                binding.price2.text = ""
            }

            // 点击事件
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not when the view was bound. A full
                // redraw moves the selected state, and updatePriceInfo then refreshes the button
                // and agreement text.
                selectedIndex = holder.bindingAdapterPosition
                notifyDataSetChanged()
                // 更新价格信息
                updatePriceInfo()
            }
        }
    }
}
