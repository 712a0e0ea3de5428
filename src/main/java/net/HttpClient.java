package net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.util.HttpManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A blocking OkHttp client with fixed timeouts, trusting the certificates given to
 * HttpManager.setCertificates.
 */
public class HttpClient {

    private final OkHttpClient client;

    /**
     * Timeouts in milliseconds.
     */
    public HttpClient(int connectTimeout, int readTimeout, int writeTimeout) {
        client = HttpManager.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Runs the request on the calling thread.
     */
    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
