package com.dradavo.maplibrary.network;

import app.util.HttpManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP client the map's Retrofit services use: the app's shared default client.
 */
public class OkHttpClientHelper {

    private static final OkHttpClientHelper instance = new OkHttpClientHelper();

    public static OkHttpClientHelper getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return HttpManager.getDefaultClient();
    }
}
