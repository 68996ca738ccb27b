/*
 * OkHttp interceptor that passes every request unchanged down the chain and returns the response
 * as is, without logging anything.
 */
package com.melradex.workerfix.base;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;


public class LoggerInterceptor implements Interceptor {
    private String                     TAG                 = "OKHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request      = chain.request();
        return chain.proceed(request);
    }

}
