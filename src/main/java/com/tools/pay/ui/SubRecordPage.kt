/*
 * Shows the user's purchase records as a vertical list, with a refund control on each row.
 * onCreate styles the status bar, wires the back button and list layout, then starts
 * LoadRecordsCoroutine in the lifecycle scope. RecordAdapter binds entries of the shared records
 * list into ItemViewHolder rows. A refund click either runs a confirm, refund and result dialog
 * chain that reloads records once the result dialog closes, or passes the record to the configured
 * onRecordClick callback.
 */
package com.tools.pay.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tools.pay.LoadRecordsCoroutine
import com.tools.pay.PaySdk
import com.tools.pay.R
import common.PayDialog
import model.PayRecord
import kotlinx.coroutines.launch

class SubRecordPage : AppCompatActivity() {
    /**
     * Shared with RecordAdapter, whose item count and bound rows come straight from this list;
     * adapter positions index into it directly.
     */
    val records = ArrayList<PayRecord>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        // The light status bar flag darkens the status icons so they stay visible on the white
        // bar; the flag only exists from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.pay_sdk_sub_list)
        findViewById<View>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        val recycler = findViewById<RecyclerView>(R.id.recycler_view)
        recycler.layoutManager = LinearLayoutManager(this)

        // Loading runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            LoadRecordsCoroutine(this@SubRecordPage)
        }
    }

    /**
     * Looks up each row view once per inflated item, so rebinding a recycled row only sets values.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subTitle : TextView
        val startTime : TextView
        val endTime : TextView
        val name : TextView
        val payChannel : TextView
        val payTime : TextView
        val order : TextView
        val refund : TextView
        /**
         * Toggling this Group's visibility shows or hides every refund view it references
         * together.
         */
        val refundGroup : Group

        init{
            subTitle = itemView.findViewById(R.id.sub_title)
            startTime = itemView.findViewById(R.id.start_time)
            endTime = itemView.findViewById(R.id.end_time)
            name = itemView.findViewById(R.id.name)
            payChannel = itemView.findViewById(R.id.pay_channel)
            payTime = itemView.findViewById(R.id.pay_time)
            order = itemView.findViewById(R.id.order)
            refund = itemView.findViewById(R.id.refund)
            refundGroup = itemView.findViewById(R.id.refund_group)
        }

    }

    inner class RecordAdapter : RecyclerView.Adapter<ItemViewHolder>(){
        override fun getItemCount(): Int {
            return records.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The click listener below captures this record, so each rebind replaces the listener
            // with one for the row's current record.
            val it = records[position]
            holder.subTitle.text = it.subTitle

            holder.startTime.text = it.startTime
            holder.endTime.text = it.endTime

            holder.name.text = it.name
            holder.payChannel.text = it.payChannel
            holder.payTime.text = it.payTime
            holder.order.text = it.order

            // 类型 0、1、5 仅第一条记录显示退款区域，类型 7 总是显示
            val isShowRefundSection = when(it.type){
                // position is the adapter position, so only the record at index 0 qualifies.
                0,1,5 -> position == 0
                7 -> true
                else -> false
            }
            holder.refundGroup.visibility = if(isShowRefundSection){
                View.VISIBLE
            } else {
                View.GONE
            }

            // Codes 0 to 3 get fixed labels; any other value, such as 4 or -1, falls to the
            // expired-membership label.
            val refundStatus = when(it.refundStatus){
                0 -> "退款中"
                1 -> "退款成功"
                2 -> "退款失败"
                3 -> "申请退款"
                else -> "会员已过期"
            }
            holder.refund.text = refundStatus
            // Only a record with refundable 1 and refundStatus 3 gets an enabled button, and a
            // disabled view does not dispatch clicks.
            holder.refund.isEnabled = it.refundable == 1 && it.refundStatus == 3

            holder.refund.setOnClickListener{ _ ->
                val isRefundable = it.type == 5 && it.durationDays >= 365
                val isOptional = it.type == 7
                // Example: type 5 with durationDays 400, or any type 7, takes the callback branch;
                // type 5 with 30 days, or type 0, gets the confirm dialog.
                if(!isRefundable && !isOptional){
                    PayDialog(this@SubRecordPage).setMessage(
                        getString(R.string.pay_sdk_refund_prompt)
                    ).setPositiveButton(getString(R.string.ok)){ _ ->
                        PaySdk.showLoading(this@SubRecordPage)
                        // The refund call runs in lifecycleScope after the loading indicator is
                        // shown; hideLoading runs only once refund returns.
                        lifecycleScope.launch {
                            // A null payOrderId is sent as an empty string.
                            val payOrderId = it.payOrderId ?: ""
                            val type = it.type
                            val resp = PaySdk.refund(payOrderId, type)

                            PaySdk.hideLoading(this@SubRecordPage)
                            // Any result other than detail.success == true, including a null
                            // response, shows the fail text followed by detail.message, or by
                            // nothing if that is null.
                            PayDialog(this@SubRecordPage).setMessage(if (resp?.detail?.success != true) getString(
                                R.string.pay_sdk_refund_fail) + (resp?.detail?.message ?: "") else getString(
                                R.string.pay_sdk_refund_success)
                            ).setPositiveButton(getString(R.string.ok))
                                .apply { setOnDismissListener{
                                    // Reloading on dismiss picks up the record's new refund status
                                    // after the user closes the result.
                                    lifecycleScope.launch {
                                        // 关闭弹窗后刷新此 Page 数据
                                        LoadRecordsCoroutine(this@SubRecordPage)
                                    }
                                } }
                                .show()
                        }
                    }.show()
                } else {
                    // If uiConfig or onRecordClick is null, the click does nothing.
                    val onRefundAction = PaySdk.getConfig().uiConfig?.onRecordClick
                    onRefundAction?.invoke(this@SubRecordPage,it)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent still
            // supplies the layout params.
            val view = layoutInflater.inflate(R.layout.pay_sdk_sub_item, parent, false)
            return ItemViewHolder(view)
        }

    }

    companion object

}
