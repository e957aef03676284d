/*
 * Logs the method and URL before a request goes on, and the status code once its response returns.
 */
package cn.valmeno.xrb.base.service.log;

import cn.valmeno.xrb.base.service.utils.QtLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the status of its response.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        QtLog.logDebug("--> " + request.method() + " " + request.url());
        // If proceed throws, the exception propagates and no response line is logged.
        Response response = chain.proceed(request);
        QtLog.logDebug("<-- " + response.code() + " " + request.url());
        return response;
    }
}
