/*
 * Adapts a list of drawable resource IDs into banner images, showing resource 0 when an item is
 * null.
 */
package com.tools.app.ui.vip

import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

internal class VipBannerAdapter(list: List<Int>) : BannerImageAdapter<Int>(list) {
    override fun onBindView(holder: BannerImageHolder?, data: Int?, position: Int, size: Int) {
        holder?.imageView?.setImageResource(data ?: 0)
    }
}
