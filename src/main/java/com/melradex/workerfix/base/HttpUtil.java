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

        if (retrofit == null) {

            synchronized (HttpUtil.class) {
                if (retrofit == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .addInterceptor(new LoggerInterceptor())
                            .readTimeout(8, TimeUnit.SECONDS)
                            .writeTimeout(8, TimeUnit.SECONDS)
                            .build();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(URL)
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }

            RetInterface retInterface = retrofit.create(RetInterface.class);
            return retInterface;
        }
    }
