/*
 * Loads the subscription for a SubInfoPage and fills its views. Channels are tried in order until
 * one returns info with a non-null channel. That channel is stored in page.currentChannel for the
 * cancel flow, the date, amount and channel name are shown, and the cancel button is enabled by
 * the subscription status.
 */
package com.tools.pay

import android.widget.TextView
import com.tools.pay.ui.SubInfoPage
import java.text.SimpleDateFormat
import java.util.Locale
import model.SubscriptionInfo

internal object SubInfoRefreshCoroutine {

    suspend fun refresh(page: SubInfoPage) {
        var sub : SubscriptionInfo? = null
        // The loop visits every channel but fetches only while no channel has been found. For
        // example, with channels [a, b], if a returns info whose channel is null, b is fetched
        // too.
        for (channel in page.channels) {
            if (sub?.channel == null) {
                sub = PaySdk.fetchSubInfo(channel)
            }
        }

        sub = sub ?: SubscriptionInfo()
        // -1 marks that no channel was found.
        page.currentChannel = sub.channel ?: -1

        page.findViewById<TextView>(R.id.next_pay_date).text =
            sub.nextPayDate?.takeIf { it > 0L }?.let {
                try {
                    SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(it)
                } catch (e: Exception) {
                    ""
                }
            }
                ?: page.getString(R.string.pay_sdk_no_sub_info)

        // Divides by 100 and appends the unit; for example, 1990 becomes "19.9元". Zero or null
        // shows the no-info text.
        page.findViewById<TextView>(R.id.next_pay_amount).text =
            sub.amount?.takeIf { it > 0 }?.let { "${it / 100.0f}元" }
                ?: page.getString(R.string.pay_sdk_no_sub_info)

        page.findViewById<TextView>(R.id.pay_channel).text =
            sub.channel?.let { PaySdk.channelName(it) }
                ?: page.getString(R.string.pay_sdk_no_sub_info)


        // Only status 1 enables the cancel button.
        page.findViewById<TextView>(R.id.cancel_sub).isEnabled =
            sub.status == 1

    }

}
