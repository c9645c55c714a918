// Stand-in for the pay and sign-in service (api.pay.example) and the WeChat, Alipay, Huawei and
// Honor pay calls the app sends through it: a small HTTP server on 127.0.0.1. It serves the SKU
// catalogue and remote config of catalogue.json, signs devices in, and answers unpaid: every pay
// attempt is cancelled (an Alipay one after its pay page), users are not VIP, there is nothing to
// cancel or refund. Only a test's own call to addPurchase gives a user a purchase. start() sets the
// system property pay.server, which points the app's pay client (com.tools.pay.net.Request) here.
package standin.pay

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID

object PayStandIn {
    private const val PREFIX = "/api/v1/client/"
    private val gson = Gson()
    private var server: HttpServer? = null
    private val catalogue by lazy {
        JsonParser.parseString(File(System.getProperty("pay.catalogue", "stubs/standin/pay/catalogue.json")).readText()).asJsonObject
    }
    private val tokens = HashMap<String, String>()          // token -> user id
    private val devices = HashMap<String, String>()         // device id -> user id
    private val purchases = HashMap<String, MutableList<Purchase>>()

    private class Purchase(val orderId: String, val sku: JsonObject, val time: Long, var status: Int = 1, var refundStatus: Int = 3)

    /** Starts the server once on a free port and points the app at it; returns its address. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> answer(exchange) }
            it.start()
            server = it
        }
        val address = "http://127.0.0.1:${running.address.port}"
        System.setProperty("pay.server", address)
        return address
    }

    /** For tests only: gives the user signed in on deviceId a paid purchase of productId. */
    @Synchronized
    fun addPurchase(deviceId: String, productId: String) {
        val sku = catalogue.getAsJsonArray("skus").map { it.asJsonObject }.first { it["product_id"].asString == productId }
        purchases.getOrPut(userIdOf(deviceId)) { ArrayList() }
            .add(Purchase("T" + System.nanoTime(), sku, System.currentTimeMillis()))
    }

    private fun userIdOf(deviceId: String) =
        "U" + MessageDigest.getInstance("SHA-256").digest(deviceId.toByteArray()).take(5).joinToString("") { "%02x".format(it) }

    private fun user(userId: String, deviceId: String, channel: Int, token: String = UUID.randomUUID().toString()): Map<String, Any?> {
        tokens[token] = userId
        val paid = purchases[userId].orEmpty().filter { it.status == 1 && it.refundStatus != 1 }
        val lifetime = paid.any { it.sku["period"].asInt == 4 }
        val expire = paid.maxOfOrNull { it.time + 366L * 24 * 3600 * 1000 }
        return mapOf(
            "user_id" to userId, "account_id" to "$channel-" + deviceId.take(8), "token" to token,
            "vip" to paid.isNotEmpty(), "lifetime" to lifetime, "has_paid" to purchases[userId].orEmpty().isNotEmpty(),
            "expire_date" to (expire?.let { java.text.SimpleDateFormat("yyyy-MM-dd").format(it) } ?: ""),
        )
    }

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(PREFIX)
        val query = exchange.requestURI.query.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to it.substringAfter("=") }
        val bodyText = exchange.requestBody.readBytes().decodeToString()
        val body = if (bodyText.isBlank()) JsonObject() else JsonParser.parseString(bodyText).asJsonObject
        val deviceId = exchange.requestHeaders.getFirst("X-Device-Id").orEmpty()
        val userId = tokens[exchange.requestHeaders.getFirst("X-Token").orEmpty()]
        val mine = userId?.let { purchases[it] }.orEmpty()
        fun ok(data: Any?) = mapOf("code" to "0", "message" to "ok", "data" to data)
        fun no(code: String, message: String) = mapOf("code" to code, "message" to message)
        val reply: Map<String, Any?> = when {
            path == "strategy/ip/belong/black/area" ->
                ok(mapOf("is_black_area" to !exchange.remoteAddress.address.isLoopbackAddress))
            path == "config" -> ok(catalogue["config"])
            path == "sku/list" -> ok(mapOf("list" to catalogue["skus"]))
            path == "user/login" -> {
                val device = body["device_id"]?.asString.orEmpty()
                if (device.isEmpty()) no("U4000", "No device id") else {
                    val id = devices.getOrPut(device) { userIdOf(device) }
                    ok(user(id, device, body["channel"]?.asInt ?: 0))
                }
            }
            path == "user/restore" -> {
                val id = devices[body["device_id"]?.asString.orEmpty()]
                if (id == null || purchases[id].isNullOrEmpty()) no("R4040", "No VIP account for this device")
                else ok(user(id, body["device_id"].asString, 0))
            }
            path.startsWith("huawei/orders") || path.startsWith("honor/orders") -> ok(emptyList<String>())
            path == "huawei/init" -> ok(true)
            path == "honor/init" ->
                if (body["app_id"]?.asString.isNullOrEmpty()) no("HN401", "No Honor app id") else ok(true)
            userId == null -> no("U4010", "Not signed in")
            path == "user/info" -> ok(user(userId, deviceId, 0, exchange.requestHeaders.getFirst("X-Token")))
            path == "user/logout" -> { tokens.values.removeAll { it == userId }; ok(true) }
            path == "user/unregister" -> {
                tokens.values.removeAll { it == userId }
                devices.values.removeAll { it == userId }
                purchases.remove(userId)
                ok(true)
            }
            path == "pay/order" -> {
                val known = catalogue.getAsJsonArray("skus").any { it.asJsonObject["product_id"].asString == body["product_id"]?.asString }
                if (!known) no("P4004", "Unknown product")
                // An Alipay order gets a pay page (never served), whose outcome query answers unpaid.
                else if (body["channel"]?.asInt == 1) ok(mapOf("order_id" to "A" + System.nanoTime(),
                    "pay_url" to "http://127.0.0.1:${exchange.localAddress.port}/alipay/pay"))
                else no("P4001", "Payment cancelled")
            }
            path == "pay/query" -> no("P4001", "Payment cancelled")
            path == "huawei/subscription/check" ->
                if (mine.any { it.status == 1 && it.sku["channel"].asInt == 5 }) no("HW409", "Already subscribed") else ok(true)
            path == "subscription" -> {
                val channel = query["channel"]?.toIntOrNull()
                val sub = mine.lastOrNull { it.status == 1 && it.sku["channel"].asInt == channel && it.sku["sku_type"].asInt == 2 }
                ok(sub?.let {
                    mapOf("channel" to channel, "status" to 1, "amount" to it.sku["price"].asInt,
                        "next_pay_date" to it.time + 365L * 24 * 3600 * 1000)
                } ?: emptyMap<String, Any>())
            }
            path == "subscription/cancel" -> {
                val channel = body["channel"]?.asInt
                val sub = mine.lastOrNull { it.status == 1 && it.sku["channel"].asInt == channel && it.sku["sku_type"].asInt == 2 }
                if (sub == null) mapOf("code" to "H4040", "message" to "Nothing to cancel", "data" to false)
                else { sub.status = 0; ok(true) }
            }
            path == "pay/records" -> ok(mine.map {
                mapOf("sub_title" to it.sku["title"].asString, "name" to it.sku["title"].asString,
                    "pay_channel" to it.sku["channel"].asString, "order" to it.orderId, "pay_order_id" to it.orderId,
                    "type" to it.sku["channel"].asInt, "refund_status" to it.refundStatus, "refundable" to 1,
                    "pay_time" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.time))
            })
            path == "pay/refund" -> {
                val order = mine.firstOrNull { it.orderId == body["order_id"]?.asString && it.refundStatus == 3 }
                if (order == null) ok(mapOf("success" to false, "message" to "No such order"))
                else { order.refundStatus = 0; ok(mapOf("success" to true)) }
            }
            else -> no("N4040", "No such call: $path")
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
