package com.dradavo.maplibrary.network;

/**
 * Subclasses must implement onCompleted. onFailed does nothing by default, so a failure is
 * silently dropped unless it is overridden.
 */
public abstract class NetCallback<T> {

    /**
     * 请求成功完成后的回调
     *
     * @param t
     */
    public abstract void onCompleted(T t);

    /**
     * 请求失败后的回调
     *
     * @param msg
     */
    public void onFailed(int code, String msg) {

    }
}
