/*
 * Holds one lazily built OkHttp client and uses it to ask a remote service whether a piece of text
 * passes a solution check. The client is created on first access, with fixed timeouts, retries on
 * connection failure and three application interceptors that run in the order they are added.
 * checkSolution posts the text as a form field, waits for the asynchronous callback inside a
 * cancellable coroutine and turns the nested JSON reply into a Boolean.
 */
package com.tools.app.request

import app.net.logging.LoggingInterceptor
import com.tools.app.common.resumeIfActive
import interceptor.ClientInterceptor
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.TlsVersion
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

object TPApi {

    private val clientLazy = lazy {
        // Allows TLS 1.0 through 1.2 with every cipher suite, and the cleartext spec beside it
        // also permits plain HTTP.
        val tlsSpec: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
            .allEnabledCipherSuites()
            .build()

        val cleartextSpec: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
            .build()

        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(RequestInterceptor())
            .addInterceptor(ClientInterceptor())
            .addInterceptor(LoggingInterceptor())
            .connectionSpecs(listOf(tlsSpec, cleartextSpec))
            .build()
    }

    private val client by clientLazy

    // Resolves to true when conclusionType is 1, and also when the request or parsing fails
    suspend fun checkSolution(text : String) : Boolean {
        return suspendCancellableCoroutine { cont ->
            val formBody: RequestBody = FormBody.Builder()
                .add("text", text)
                .build()

            val request: Request = Request.Builder()
                .url("https://service.example/api/v1/baidu/ai?functionType=solution&type=1")
                .post(formBody)
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeIfActive(true)
                }

                override fun onResponse(call: Call, response: Response) {
                    runCatching {
                        val result = response.body?.string() ?: ""
                        // The result field holds a JSON string that is parsed a second time. For
                        // example, a result of {"conclusionType":2} resolves to false, while a
                        // missing key throws and falls through to onFailure.
                        val resultJson = JSONObject(result).getString("result")
                        val conclusionType = JSONObject(resultJson).getInt("conclusionType")
                        cont.resumeIfActive(conclusionType == 1)
                    }.onFailure {
                        cont.resumeIfActive(true)
                    }
                }
            })
        }
    }

}
