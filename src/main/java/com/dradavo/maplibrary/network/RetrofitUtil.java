/*
 * Builds ApiManage clients with Retrofit. Each client shares the OkHttpClient from
 * OkHttpClientHelper, a lenient Gson that also writes null fields, and the RxJava 1 call adapter.
 * getRetrofit caches one client built from the static base URL, while createRetrofitFrom builds a
 * new client on each call.
 */
package com.dradavo.maplibrary.network;

import app.util.AsyncLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    private static String BASE_URL = "";
    private static ApiManage api;

    /**
     * 传递BaseUrl
     * @param resetBaseUrl
     * @return
     */
    public static ApiManage createRetrofitFrom(String resetBaseUrl) {
        // A null argument falls back to the stored base URL. The client built here is returned
        // without being stored in the cached field.
        if (null == resetBaseUrl) {
            AsyncLog.logInfo("resetBaseUrl = " + resetBaseUrl);
            resetBaseUrl = BASE_URL;
        }
        AsyncLog.logInfo("baseUrl = " + resetBaseUrl);
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setLenient()
                .create();
        ApiManage api = new Retrofit
                .Builder()
                .baseUrl(resetBaseUrl)
                .client(OkHttpClientHelper.getInstance().getOkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiManage.class);
        return api;
    }


    /**
     * 创建retrofit对象
     */
    public static ApiManage getRetrofit() {
        // Built once. The base URL is read only at this point, so setBaseUrl must be called before
        // the first getRetrofit for the cached client to use it.
        if (api == null) {
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .setLenient()
                    .create();
            api = new Retrofit
                    .Builder()
                    .baseUrl(BASE_URL)
                    .client(OkHttpClientHelper.getInstance().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiManage.class);
        }
        return api;
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static void setBaseUrl(String baseUrl) {
        RetrofitUtil.BASE_URL = baseUrl;
    }


}
