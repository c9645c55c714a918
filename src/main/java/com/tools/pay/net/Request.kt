/*
 * Wraps one OkHttp client for the pay service. call sends a GET or POST to a path under BASE with
 * the device id and token headers, then unpacks the service's code, message and data envelope.
 * fetch goes on to read the data as a given type. Every failure, from the network to bad JSON,
 * comes back as null rather than as an exception.
 */
package com.tools.pay.net

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tools.app.request.RequestInterceptor
import com.tools.pay.JSON
import com.tools.pay.PaySdk
import com.tools.pay.SdkPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionSpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.TlsVersion
import java.util.concurrent.TimeUnit

/** HTTP client of the pay and sign-in service. */
object Request {
    const val BASE = "https://api.pay.example/api/v1/client/"

    /**
     * The system property pay.server (e.g. http://127.0.0.1:8123) sends every request to that
     * server instead, keeping path and query.
     */
    private val client by lazy {
        // Accepts TLS 1.2 down to 1.0 with every cipher suite the device enables; CLEARTEXT also
        // allows plain HTTP, as an http pay.server address needs.
        val tlsCompatible = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
            .allEnabledCipherSuites()
            .build()
        // Built on first use; every call shares this client and its connection pool.
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .connectionSpecs(listOf(tlsCompatible, ConnectionSpec.CLEARTEXT))
            .addInterceptor(RequestInterceptor("pay.server"))
            .build()
    }

    fun client(): OkHttpClient = client

    /** Calls BASE + path (POST when body is given) and returns the answer {code, message, data}. */
    suspend fun call(path: String, body: Map<String, Any?>? = null): ApiResult<JsonElement>? =
        withContext(Dispatchers.IO) {
            // Network errors, a body that is not a JSON object and fields of the wrong kind all
            // turn into null here.
            runCatching {
                // Headers are read at call time, so a token saved by setUser is sent from the next
                // call on.
                val builder = okhttp3.Request.Builder().url(BASE + path)
                    .header("X-Device-Id", PaySdk.deviceId())
                    .header("X-Token", SdkPrefs.deviceToken)
                // Without a body the builder stays a GET.
                if (body != null) {
                    builder.post(JSON.get().toJson(body).toRequestBody("application/json".toMediaType()))
                }
                // execute blocks, which is why this runs on Dispatchers.IO; use closes the
                // response once it is read.
                client.newCall(builder.build()).execute().use { response ->
                    val json = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                    // A JSON null in data becomes a null value, so callers check a single case;
                    // code and message are null when absent.
                    ApiResult(
                        ApiStatus(json.get("code")?.asString, json.get("message")?.asString),
                        json.get("data")?.takeUnless { it.isJsonNull }
                    )
                }
            }.getOrNull()
        }

    /** Like call, with data read as T; null when the call failed or was refused. */
    suspend fun <T> fetch(path: String, type: Class<T>, body: Map<String, Any?>? = null): T? =
        call(path, body)?.takeIf { it.status?.isSuccess == true }?.value
            ?.let { JSON.get().fromJson(it, type) }
}

/**
 * Success is exactly the string code "0"; a missing code or any other value, such as "U4010",
 * counts as failure.
 */
class ApiStatus(val code: String?, val message: String?) {
    val isSuccess: Boolean
        get() = code == "0"
}

/**
 * Pairs an envelope status with its data; value is null when data was absent or JSON null.
 */
class ApiResult<T>(val status: ApiStatus?, val value: T?)
