/*
 * Read afresh on each access; false until fetchConfig has stored a config whose flag is true.
 */
package com.tools.pay

/** Whether the pay SDK is switched on for this install; the remote config's "pay_enabled". */
internal object PaySettings {
    val enabled: Boolean
        get() = PaySdk.remoteConfig?.member?.get("pay_enabled") == true
}
