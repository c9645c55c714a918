package interceptor

import com.tools.app.AppContext
import okhttp3.Interceptor
import okhttp3.Response

/** Tells the server which app is asking: its package name on every request. */
class ClientInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-Package", AppContext.instance.packageName)
            .build()
        return chain.proceed(request)
    }
}
