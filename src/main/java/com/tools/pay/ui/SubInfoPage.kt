/*
 * Shows the signed-in user's subscription details and lets them open purchase records or cancel a
 * subscription. onCreate sets a white status bar, inflates the layout and calls init, which wires
 * the buttons and keeps collecting the user-state flow to redraw the name, avatar, VIP badge and
 * expiry line. Each onResume reads the user info again: a non-VIP user gets the empty state, while
 * a VIP user or missing user info shows the content and starts SubInfoRefreshCoroutine. The
 * companion object gives outside code a way to start that same refresh.
 */
package com.tools.pay.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.tools.pay.CancelSubscriptionCoroutine
import com.tools.pay.PaySdk
import com.tools.pay.R
import com.tools.pay.SubInfoRefreshCoroutine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import widget.ConfirmDialog

class SubInfoPage : AppCompatActivity() {
    // Payment channels passed by the caller; channel 1 when none are given.
    val channels by lazy { intent?.getIntArrayExtra("channels") ?: intArrayOf(1) }
    var currentChannel: Int = -1
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23. It switches the status bar
        // icons to a dark colour so they stay visible on the white bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.pay_sdk_sub_info)
        init()
    }

    override fun onResume() {
        super.onResume()
        // The work runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            PaySdk.getUserInfo()?.let {
                if (!it.isVip()) {
                    setEmptyState(true)
                } else {
                    setEmptyState(false)
                    loadSubInfo()
                }
            } ?: run {
                setEmptyState(false)
                loadSubInfo()
            }
        }
    }

    fun init() {
        findViewById<View>(R.id.back).setOnClickListener { onBackClicked() }
        findViewById<View>(R.id.sub_list).setOnClickListener { openSubRecords() }
        findViewById<View>(R.id.cancel_sub).setOnClickListener { showCancelDialog() }
        // The cancel button starts out disabled, and nothing in this class turns it back on.
        findViewById<View>(R.id.cancel_sub).isEnabled = false
        val name = findViewById<TextView>(R.id.name)
        val date = findViewById<TextView>(R.id.date)
        val avatar = findViewById<ImageView>(R.id.avatar)
        val vipLabel = findViewById<ImageView>(R.id.vip_badge)

        // collectLatest cancels the block that is still running when a new user value arrives, so
        // only the newest state is drawn.
        lifecycleScope.launch {
            PaySdk.getUserState()
                .collectLatest { user ->
                    if (user == null) {
                        name.text = "游客"
                    } else {
                        // Falls back to the account ID when the user ID is empty.
                        name.text = "ID：" + user.getUserId().ifEmpty { user.getAccountId() }
                    }
                    // Loading the avatar is left to an optional config callback; when uiConfig or
                    // loadAvatar is null, the avatar is not touched.
                    PaySdk.getConfig().uiConfig?.loadAvatar?.invoke(avatar)

                    // takeIf gives null for a non-VIP user, so both a null user and a non-VIP user
                    // end up in the run branch below.
                    user?.takeIf { user.isVip() }?.let {
                        if (vipLabel.visibility != View.VISIBLE) vipLabel.visibility = View.VISIBLE
                        if (user.isLifetimeVip()) {
                            date.text = getString(R.string.pay_sdk_whole_life_vip)
                            date.setTextColor(ColorStateList.valueOf(Color.parseColor("#8D5814")))
                        } else {
                            val vipDateStr = getString(R.string.pay_sdk_expire_date)
                            // The span starts where the label ends. For a 6-character label it
                            // covers index 6 to the end, which is the two spaces plus the expiry
                            // date.
                            val vipDateAmount = "$vipDateStr  ${user.getExpireDate()}"
                            date.text = SpannableString(vipDateAmount).also { spannable ->
                                spannable.setSpan(
                                    ForegroundColorSpan( Color.parseColor("#8D5814")),
                                    vipDateStr.length, spannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                        }
                    } ?: run {
                        if (vipLabel.visibility != View.GONE) vipLabel.visibility = View.GONE
                        date.setText(R.string.pay_sdk_not_vip)
                    }
                }
        }
    }

    /**
     * sub_list is shown and hidden together with content, so the records entry is hidden in the
     * empty state.
     */
    private fun setEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            findViewById<View>(R.id.empty).visibility = View.VISIBLE
            findViewById<View>(R.id.content).visibility = View.GONE
            findViewById<View>(R.id.sub_list).visibility = View.GONE
        } else {
            findViewById<View>(R.id.empty).visibility = View.GONE
            findViewById<View>(R.id.content).visibility = View.VISIBLE
            findViewById<View>(R.id.sub_list).visibility = View.VISIBLE
        }
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    private fun loadSubInfo() {
        lifecycleScope.launch { SubInfoRefreshCoroutine.refresh(this@SubInfoPage) }
    }

    private fun openSubRecords() {
        val intent = Intent(this, SubRecordPage::class.java)
        if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Only the positive button starts the cancellation, which runs in lifecycleScope.
     */
    private fun showCancelDialog() {
        ConfirmDialog(this).setMessage(
                getString(R.string.pay_sdk_cancel_sub_desc)
            )
            .setPositiveButton(getString(R.string.ok)) {
                cancelSubscription(it)
            }.show()
    }

    private fun cancelSubscription(target: View) {
        lifecycleScope.launch { CancelSubscriptionCoroutine.runCancel(this@SubInfoPage) }
    }

    companion object {
        /**
         * loadSubInfo is private, so code holding a SubInfoPage uses this to start a refresh.
         */
        fun loadSubInfo(page: SubInfoPage) = page.loadSubInfo()
    }
}
