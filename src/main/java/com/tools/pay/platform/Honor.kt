/*
 * Routes channel 7 work through the pay service: queryOrders fetches the pending order ids, and
 * initHonor registers the app id and cp id on the module scope and then reports back.
 */
package com.tools.pay.platform

import com.tools.pay.PayLifecycleGuard
import com.tools.pay.PaySdk
import com.tools.pay.net.Request
import kotlinx.coroutines.launch

/** Honor in-app purchases (pay channel 7), answered by the pay service. */
object Honor {
    /** The last count orders Honor still holds unconfirmed for this device. */
    suspend fun queryOrders(count: Int): List<String> =
        Request.fetch("honor/orders?count=$count", Array<String>::class.java)?.toList().orEmpty()
}

/** Starts the Honor pay client; callback gets (success, message). */
fun PaySdk.initHonor(appId: String, cpId: String, callback: (Boolean, String?) -> Unit) {
    // The callback runs on the main thread, since the scope uses Dispatchers.Main; a failed call
    // gives (false, null).
    PayLifecycleGuard.scope.launch {
        val status = Request.call("honor/init", mapOf("app_id" to appId, "cp_id" to cpId))?.status
        callback(status?.isSuccess == true, status?.message)
    }
}
