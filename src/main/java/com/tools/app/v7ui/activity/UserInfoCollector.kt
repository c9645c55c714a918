/*
 * Collects UserInfo emissions and, each time, rewrites the drawer's name, the VIP label and the
 * banner's visibility, so the screen follows every change.
 */
package com.tools.app.v7ui.activity

import android.view.View
import com.tools.app.R
import paymodel.UserInfo

/** Shows the signed-in user and the VIP state in the drawer; the banner hides for a VIP. */
class UserInfoCollector(private val fragment: MainFragment7) : suspend (UserInfo) -> Unit {
    override suspend fun invoke(userInfo: UserInfo) {
        val binding = fragment.binding
        // A null nickname shows the guest label.
        binding.drawerMenu.userName.text = userInfo.nickname ?: fragment.getString(R.string.v7_user_guest)
        binding.drawerMenu.vipLayout.setText(if (userInfo.isVip) R.string.v7_vip_on else R.string.v7_vip_off)
        binding.vipBanner.visibility = if (userInfo.isVip) View.GONE else View.VISIBLE
    }
}
