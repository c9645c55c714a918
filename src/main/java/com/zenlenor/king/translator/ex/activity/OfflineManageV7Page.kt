/*
 * Reuses the offline package page unchanged, except that openPurchase opens PurchasePage with the
 * source "offline".
 */
package com.zenlenor.king.translator.ex.activity

import com.zenlenor.king.translator.ui.OfflineManagePage

/**
 * The V7 skin's offline package manager: OfflineManagePage, sending users who are not VIP to the
 * V7 purchase page.
 */
class OfflineManageV7Page : OfflineManagePage() {
    override fun openPurchase() = PurchasePage.start(this, "offline")
}
