/*
 * Turns failed requests into short Chinese messages and writes them to Logcat under one shared
 * tag; nothing is returned to callers. throwableErrorRequest handles transport failures: it
 * classifies the exception and, for HTTP errors, the status class. codeErrorRequest handles
 * failures the server reports itself and logs them with a separate CodeError prefix.
 */
package com.dradavo.maplibrary.network;

import android.net.ParseException;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * @Description: 请求错误处理
 */
public class ErrorRequestProcess {


    /**
     * 转换请求状态码（处理异常状态码）
     *
     * @param httpException ：异常响应
     * @return 返回转换字符串
     */
    private static String convertStatusCode(HttpException httpException) {
        String result;
        // Buckets by status class: 502 gives the server-error text, 404 the cannot-handle text and
        // 302 the redirect text.
        if (httpException.code() >= 500 && httpException.code() < 600) {
            result = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            result = "服务器无法处理请求";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            result = "请求被重定向到其他页面";
        } else {
            // Codes outside 300–599 are logged here first, and the returned marker points up at
            // that log line.
            logThrowableError("未知错误", httpException.message());
            result = "↑↑↑错误信息↑↑↑";
        }
        return result;
    }


    /**
     * 日志
     */
    public static void logThrowableError(String errorMsg) {
        Log.e("<请求错误log>", "ThrowableError=====: " + errorMsg);
    }


    /**
     * 处理错误的请求结果
     *
     * @param throwable : 异常
     */
    public static void throwableErrorRequest(Throwable throwable) {
        String errorMsg;
        // Any throwable not matched by these type checks falls to the generic unknown-error text.
        if (throwable instanceof UnknownHostException) {
            errorMsg = "网络不可用";
        } else if (throwable instanceof SocketTimeoutException) {
            errorMsg = "请求网络超时";
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            errorMsg = convertStatusCode(httpException);

        } else if (throwable instanceof ParseException || throwable instanceof JSONException) {
            errorMsg = "数据解析错误";
        } else {
            errorMsg = "未知错误";
        }

        logThrowableError(errorMsg);
    }

    /**
     * 日志
     */
    public static void logThrowableError(String type, String errorMsg) {
        // Uses the same tag and prefix as the one-argument overload, so both appear together when
        // Logcat is filtered by that tag.
        Log.e("<请求错误log>", "ThrowableError=====: " + errorMsg);
    }


    /**
     * 处理错误的请求结果
     *
     * @param errorMsg : 异常
     */
    public static void codeErrorRequest(String errorMsg) {
        logCodeError(errorMsg);
    }


    /**
     * codeError 日志
     */
    public static void logCodeError(String errorMsg) {
        // The CodeError prefix separates failures the server reports from ThrowableError entries
        // under the same tag.
        Log.e("<请求错误log>", "CodeError=====: " + errorMsg);
    }

}
