package net.http;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Keeps the login token (kept in step by UserInfo.setToken) and builds the app's HTTP requests.
 */
public class HttpConfig {

    private static HttpConfig instance;

    private String token = "";
    private final RequestFactory client = new RequestFactory();

    public static synchronized HttpConfig getInstance() {
        if (instance == null) {
            instance = new HttpConfig();
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getToken() {
        return token;
    }

    public RequestFactory getClient() {
        return client;
    }

    /**
     * Request builders; callers add their own headers (device, app id, token) before build().
     */
    public static class RequestFactory {

        public Request.Builder get(String url) {
            return new Request.Builder().url(url).get();
        }

        public Request.Builder post(String url, RequestBody body) {
            return new Request.Builder().url(url).post(body);
        }

        public Request buildGet(String url) {
            return get(url).build();
        }

        public Request buildPost(String url, RequestBody body) {
            return post(url, body).build();
        }

        public Request newRequest(String url) {
            return buildGet(url);
        }
    }
}
