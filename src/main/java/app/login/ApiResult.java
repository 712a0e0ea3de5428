/*
 * Carries the outcome of an API call as plain mutable fields. Callers fill them through setters
 * and read them back through getters, and nothing is validated or derived.
 */
package app.login;

/**
 * 接口处理返回信息
 */
public class ApiResult {

    private int code;
    private String message;
    private String name;
    /**
     * Starts false, so a result reads as unsuccessful until setSuccess(true) is called.
     */
    private boolean success = false;
    /**
     * The payload is untyped, so readers must cast it to whatever type the writer stored.
     */
    private Object data;
    private String token;
    private String errorCode;
    /**
     * Kept apart from code; both ints read 0 until they are set.
     */
    private int httpCode;
    private String body;

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getToken() {
        return token;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
