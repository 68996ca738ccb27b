/*
 * Lazily builds one shared Retrofit instance and hands out RetInterface proxies from it. Its
 * OkHttp client goes through LoggerInterceptor with 8 second read and write timeouts, and Gson
 * converts bodies.
 */
package com.melradex.workerfix.base;

import com.melradex.workerfix.retrofitPost.RetInterface;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;


public class HttpUtil {

    public static Retrofit retrofit = null;

    private static final String URL = "http://www.repairservice.example/api/newworker/";

    public static RetInterface getInterface() {

        // Checked outside the lock so that calls after setup skip synchronization, then checked
        // again inside so that two first callers racing here build only one instance.
        if (retrofit == null) {

            synchronized (HttpUtil.class) {
                if (retrofit == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .addInterceptor(new LoggerInterceptor())
                            .readTimeout(8, TimeUnit.SECONDS)
                            .writeTimeout(8, TimeUnit.SECONDS)
                            .build();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(host(URL))
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }

            // Each call creates a new proxy from the shared instance.
            return retrofit.create(RetInterface.class);
        }

    /**
     * The system property "workerfix.server" (e.g. "http://127.0.0.1:8080") replaces the scheme and
     * host of a base URL, pointing the app at another server; without it the URL stays as written.
     */
    public static String host(String url) {
        String server = System.getProperty("workerfix.server");
        // The pattern matches only a leading http or https scheme up to the first slash, so the
        // path stays in place; a URL without that prefix is returned unchanged.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
    }
