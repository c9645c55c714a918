/*
 * Turns on the vendor-only pay channels from the device-maker checks, and renders a fen amount as
 * a yuan string with no trailing zeros and no exponent.
 */
package com.tools.app.common

import vendor.isHonor
import vendor.isHuawei
import java.math.BigDecimal

object Features {
    /** The pay channels that exist only on their maker's phones: Huawei (5) and Honor's platform pay (7). */
    object FeatureFlags {
        fun isHuaweiPayEnabled(): Boolean = isHuawei()
        fun isPlatformPayEnabled(): Boolean = isHonor()
    }
}

/** A price in fen as yuan, e.g. 1990 gives "19.9". */
val Int.fenToYuan: String
    get() = BigDecimal(this).movePointLeft(2).stripTrailingZeros().toPlainString()
