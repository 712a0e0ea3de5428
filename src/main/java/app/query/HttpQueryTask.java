/*
 * Base for one-shot HTTP calls whose results are parsed from JSON. A subclass supplies the address
 * (buildUrl), the headers (addHeaders) and the mapping of a successful payload (parseData).
 * execute() ties these together: it builds a GET, JSON POST or form POST request from the stored
 * params, runs it synchronously on the chosen OkHttpClient, and passes the body to parseResponse.
 * Failures never throw out of execute(); they are stored through setError and the method returns
 * null.
 */
package app.query;

import android.text.TextUtils;

import app.util.AsyncLog;
import app.util.HttpManager;

import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import core.JsonConfig;

public abstract class HttpQueryTask<T> {

    /**
     * Request kinds read by buildRequest and buildBody; any other value yields no request.
     */
    public static final int TYPE_GET = 0;
    public static final int TYPE_POST_JSON = 1;
    public static final int TYPE_POST_FORM = 2;

    private final Map<String, Object> params;
    protected int type;
    protected String url;

    /**
     * Written only by setError, which is called on each failure path; nothing here resets them.
     */
    private int errorCode;
    private String errorMessage;
    private Exception exception;
    /**
     * Optional override; when unset, getClient() falls back to HttpManager's default client.
     */
    private OkHttpClient client;
    protected int kind;

    public HttpQueryTask(String url, Map<String, Object> params) {
        // Defaults to kind 0 and a JSON POST.
        this(0, url, TYPE_POST_JSON, params);
    }

    public HttpQueryTask(int kind, String url, int type, Map<String, Object> params) {
        this.kind = kind;
        this.url = url;
        this.type = type;
        this.params = params;
    }

    private String getUrl() {
        return url;
    }

    private OkHttpClient getClient() {
        if (client != null) {
            return client;
        } else {
            return HttpManager.getDefaultClient();
        }
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public abstract void addHeaders(Request.Builder builder);

    /**
     * Both branches call addHeaders on a fresh builder, so subclass headers go on every request.
     * An unknown type falls through and returns null, which makes newCall fail in execute(), and
     * that failure is stored by the general catch.
     */
    public Request buildRequest(String urlWithParam) {
        Request.Builder builder;
        Request request = null;
        switch (type) {
            case TYPE_GET:
                builder = new Request.Builder();
                addHeaders(builder);
                request = builder.url(urlWithParam).get().build();
                break;
            case TYPE_POST_JSON:
            case TYPE_POST_FORM:
                RequestBody body = buildBody();
                builder = new Request.Builder();
                addHeaders(builder);
                request = builder.url(urlWithParam).post(body).build();
                break;
        }
        return request;
    }

    protected abstract String buildUrl();

    /**
     * For JSON, each param is put into a JSONObject. A JSONException stops the loop, so the body
     * then carries only the keys added before it. For forms, each value's toString() is sent; a
     * null value throws a NullPointerException, which execute() catches. For GET or any other type
     * this returns null.
     */
    protected RequestBody buildBody() {
        RequestBody body = null;
        switch (type) {
            case TYPE_POST_JSON:
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject data = new JSONObject();
                String jsonString;
                if (params != null) {
                    Set<String> keySet = params.keySet();
                    try {
                        for (String key : keySet) {
                            data.put(key, params.get(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonString = data.toString();
                AsyncLog.logInfo(url + "" + jsonString);
                body = RequestBody.create(mediaType, jsonString);
                break;
            case TYPE_POST_FORM:
                FormBody.Builder builder = new FormBody.Builder();
                if (params != null) {
                    Set<String> keySet = params.keySet();
                    for (String key : keySet) {
                        builder.add(key, params.get(key).toString());
                    }
                }
                body = builder.build();
                break;
        }
        return body;
    }

    public T execute() {
        T t = null;
        String result = "";
        String urlWithParam = buildUrl();
        AsyncLog.logInfo(getUrl() + "" + urlWithParam);
        try {
            // Runs synchronously and blocks the calling thread until the server responds or the
            // call fails.
            Response response = getClient().newCall(buildRequest(urlWithParam)).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
                AsyncLog.logInfo(getUrl() + "" + result);
                t = parseResponse(result);
            } else {
                // A non-2xx status is stored with the HTTP code and message; t stays null.
                setError(-1, getUrl() + "" + response.code() + "" + response.message(), null);
            }
        } catch (JSONException e1) {
            setError(-1, getUrl() + "" + result, null);
        } catch (Exception e) {
            e.printStackTrace();
            setError(-1, getUrl() + "" + e.getMessage(), e);
        }
        return t;
    }

    /**
     * Only the code "1000" counts as success. Any other code stores an error built from the URL,
     * the code and a message. The message comes from "msg", or from "errorMsg" when "msg" is empty
     * or the text "null" and "errorMsg" exists.
     */
    public T parseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JsonConfig jsonConfig = new JsonConfig(json);
        String code = jsonConfig.getString("code");
        T t = null;
        if (code.equals("1000")) {
            t = parseData(json);
        } else {
            String msg = "";
            if (jsonConfig.hasKey("msg")) {
                msg = jsonConfig.getString("msg");
            }
            // Fall back to "errorMsg" when "msg" is missing or literally "null"
            if ((TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("null"))
                    && jsonConfig.hasKey("errorMsg")) {
                msg = jsonConfig.getString("errorMsg");
            }
            setError(-1, getUrl() + "" + code + "" + msg, null);
        }
        return t;
    }

    /**
     * Receives the whole response object, not just a nested data field.
     */
    protected abstract T parseData(JSONObject data);

    protected void setError(int errorCode, String errorMessage, Exception exception) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    /**
     * Holds the message of the most recent failure; it is null if no failure has happened on this
     * instance.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
