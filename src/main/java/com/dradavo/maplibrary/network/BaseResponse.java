package com.dradavo.maplibrary.network;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the map server's replies: code "1000" or "200" means success and the payload is in
 * datas; otherwise msg and errorMsg tell why.
 */
public class BaseResponse<T> {

    private String code;
    private String msg;
    private String errorMsg;
    @SerializedName(value = "datas", alternate = {"data"})
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
