/*
 * Rewrites the address of each outgoing request when a system property names a replacement server.
 */
package com.tools.app.request

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the hosts the code names, unless the system property [property] (translator.server unless
 * given) names a server (such as http://127.0.0.1:8080) that stands in for all of them: then
 * scheme, host and port of each request are that server's, and the path and query stay.
 */
class RequestInterceptor(private val property: String = SERVER_PROPERTY) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The property is read on every request, so setting or clearing it takes effect without
        // rebuilding the client. An unparsable value leaves the request unchanged.
        val server = System.getProperty(property)?.toHttpUrlOrNull() ?: return chain.proceed(request)
        // newBuilder carries over the path and query, and only the scheme, host and port are
        // replaced.
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        const val SERVER_PROPERTY = "translator.server"
    }
}
