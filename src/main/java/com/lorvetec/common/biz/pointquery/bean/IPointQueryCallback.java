package com.lorvetec.common.biz.pointquery.bean;

import android.app.Activity;

import java.util.List;

/**
 * 点查询数据解析回调
 */
public interface IPointQueryCallback {
    /**
     * 展示点查询数据前的通知
     */
    boolean beforeShowWindow(Activity caller, List<LayerQueryData> list);

    /**
     * 展示点查询数据的回调（显示PopupWindow）
     *
     * @param config 数据
     * @param params 其他设置（界面尺寸等）
     */
    void onShowPopupWindow(Activity caller, LayerQueryData config, WindowParam params);

    /**
     * 展示点查询数据的回调（显示网页）
     *
     * @param config 数据
     * @param params 其他设置（界面尺寸等）
     * @param url    详情页面地址
     */
    void onShowWebWindow(Activity caller, LayerQueryData config, WindowParam params, String url);

    /**
     * 错误
     *
     * @param code    错误码
     * @param message 错误信息
     */
    boolean showError(int code, String message);
}
