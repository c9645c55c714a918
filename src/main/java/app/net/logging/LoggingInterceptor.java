/*
 * Logs each HTTP exchange after it completes, as one text block. The block holds the method, the
 * URL, the round-trip time, whether an accessToken header is set, and request and response bodies
 * of at most 1024 bytes. intercept lets the chain run first. logResponse then has logRequest fill
 * a shared StringBuilder, appends the response part and writes everything with Logger.log.
 */
package app.net.logging;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import com.tools.app.utils.Logger;

public class LoggingInterceptor implements Interceptor {

    private Request logRequest(Request request, Response response, StringBuilder sb) {

        sb.append("=====>\n");
        sb.append(request.method());
        sb.append(" ");
        sb.append(request.url());
        sb.append(" (cost ");
        // Both timestamps come from the response, in milliseconds: a request sent at 1000 and
        // answered at 1250 logs cost 250.
        sb.append(response.receivedResponseAtMillis() - response.sentRequestAtMillis());
        sb.append(")\n");
        String token = request.headers().get("accessToken");
        if (!TextUtils.isEmpty(token)) {
            sb.append("accessToken : ");
            // The token's value is never written; only its presence shows, as three asterisks.
            sb.append("***");
            sb.append("\n");
        }

        RequestBody reqBody = request.body();
        if (reqBody != null) {
            try {
                // contentLength reports -1 when the size is unknown, which passes this test, so
                // such bodies are read in full.
                if (reqBody.contentLength() > 1024) {
                    return request;
                }
                Buffer buffer = new Buffer();
                MediaType contentType = reqBody.contentType();
                reqBody.writeTo(buffer);
                String reqContent = buffer.readUtf8();
                if (TextUtils.isEmpty(reqContent)) {
                    return request;
                }
                sb.append("body : ");
                sb.append(reqContent);
                sb.append("\n");
                // The body was read for logging, so a fresh one is built from its text.
                RequestBody body = RequestBody.create(contentType, reqContent);
                return request.newBuilder()
                        .header("Content-Length", String.valueOf(body.contentLength()))
                        .method(request.method(), body).build();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    private Response logResponse(Request request, Response response) throws IOException {

        StringBuilder sb = new StringBuilder();
        logRequest(request, response, sb);
        try {

            ResponseBody originBody = response.body();
            if (originBody != null) {
                // A body over 1024 bytes is left unread so the caller still gets the original
                // stream. The log then only notes that the response is too long.
                if (originBody.contentLength() > 1024) {
                    sb.append("response : too long");
                    Logger.log(sb.toString());
                    return response;
                }
                MediaType contentType = originBody.contentType();
                // string() reads the whole body and closes it, which is why the returned response
                // carries a new body built from the same text and content type.
                String content = originBody.string();
                sb.append("response : ");
                sb.append(content);
                sb.append("\n");
                Logger.log(sb.toString());
                return response.newBuilder().body(ResponseBody.create(contentType, content)).build();
            }
        } catch (IOException e) {
            // A failed read still logs whatever was gathered so far, then fails the call: the
            // body it was reading is spent.
            Logger.log(sb.toString());
            e.printStackTrace();
            throw e;
        }
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Response originResponse = chain.proceed(originRequest);
        return logResponse(originRequest, originResponse);
    }
}
