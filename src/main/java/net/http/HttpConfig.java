package net.http;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Shared request settings: keeps the logged-in user's token (set by UserInfo.setToken) and builds
 * requests that carry it.
 */
public class HttpConfig {

    private static final HttpConfig instance = new HttpConfig();

    private String token = "";
    private final Client client = new Client();

    public static HttpConfig getInstance() {
        return instance;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getToken() {
        return token;
    }

    public Client getClient() {
        return client;
    }

    /**
     * Builds requests with the current token in the "mapzonetoken" header.
     */
    public class Client {

        private Request.Builder newBuilder(String url) {
            Request.Builder builder = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("mapzonetoken", token);
            }
            return builder;
        }

        public Request buildRequest(String url) {
            return newBuilder(url).get().build();
        }

        public Request buildGetRequest(String url) {
            return newBuilder(url).get().build();
        }

        public Request buildPostRequest(String url, RequestBody body) {
            return newBuilder(url).post(body).build();
        }
    }
}
