package com.calvira.dradavo.base.adjunct;

import app.callback.ResultHandler;

import android.content.Context;

import java.util.List;
import java.util.Map;

import bean.AdjunctDataBean;
import core.FieldSchema;

/**
 * 照片信息的提供
 */
public interface IAdjunctModel {

    /**
     * Result is wrapped in FieldSchema rather than a plain boolean; its meaning depends on that
     * class.
     */
    FieldSchema<Boolean> addAdjunct(AdjunctDataBean dataBean, AdjunctSettings.AdjunctClassify classify, IAdjunct photoIAdjunct);

    /**
     * 在删除之前
     *
     * @param context        上下文
     * @param dataBean       数据请求参数
     * @param photos         待删除的照片
     * @param resultCallback 结果处理
     */
    void beforeDeleteAdjuncts(Context context, AdjunctDataBean dataBean, List<IAdjunct> photos, ResultHandler<Boolean> resultCallback);

    /**
     * 在删除之前
     *
     * @param context  上下文
     * @param dataBean 数据请求参数
     * @param photos   待删除的照片
     * @return false则继续（确认后删除），true则中断
     */
    boolean beforeDeleteAdjuncts(Context context, AdjunctDataBean dataBean, List<IAdjunct> photos);

    /**
     * 删除照片
     *
     * @param context        上下文
     * @param dataBean       数据请求参数
     * @param photos         待删除的照片
     * @param resultCallback 结果处理
     */
    void deleteAdjuncts(Context context, AdjunctDataBean dataBean, List<IAdjunct> photos, ResultHandler<Boolean> resultCallback);

    /**
     * 获取照片缓存
     */
    Map<String, List<IAdjunct>> getAdjunctCache();

    /**
     * 获取指定数据的指定分类照片
     *
     * @param dataBean       数据请求参数
     * @param classify       分类
     * @param resultCallback 结果处理
     */
    void getAdjuncts(AdjunctDataBean dataBean, AdjunctSettings.AdjunctClassify classify, ResultHandler<List<IAdjunct>> resultCallback);

}
