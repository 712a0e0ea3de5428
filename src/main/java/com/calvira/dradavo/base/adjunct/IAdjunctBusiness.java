package com.calvira.dradavo.base.adjunct;

import android.app.Activity;
import android.content.Context;

import bean.AdjunctDataBean;
import camera.LocationProvider;

/**
 * 现场照片的业务接口
 */
public interface IAdjunctBusiness {

    /**
     * 在拍照保存照片之前
     *
     * @param context     上下文
     * @param bean        数据请求参数
     * @param settings    照片相关设置
     * @param photoIAdjunct 拍照时的照片对象
     * @return true则继续执行、false则中断执行
     */
    boolean beforeSaveAdjunct(Context context, AdjunctDataBean bean, AdjunctSettings settings, IAdjunct photoIAdjunct);

    /**
     * 在拍照保存照片之前
     *
     * @param bean        数据请求参数
     * @param settings    照片相关设置
     * @param photoIAdjunct 拍照时的照片对象
     * @return true则继续执行、false则中断执行
     */
    boolean beforeSaveAdjunct(AdjunctDataBean bean, AdjunctSettings settings, IAdjunct photoIAdjunct);

    /**
     * 创建照片对象
     *
     * @param bean     数据请求参数
     * @param classify 分类
     * @param type     照片类型
     * @return 照片对象
     */
    IAdjunct createAdjunctBean(AdjunctDataBean bean, AdjunctSettings.AdjunctClassify classify, AdjunctType type);

    /**
     * 拍照时照片的保存位置
     *
     * @return 路径
     */
    @Deprecated
    String getAdjunctDir(AdjunctDataBean bean);

    /**
     * 拍照时照片的保存位置
     *
     * @param bean  数据请求参数
     * @param type  文件类型
     * @return 路径
     */
    String getAdjunctDir(AdjunctDataBean bean, AdjunctType type);

    /**
     * 获取照片的model
     *
     * @return 提供照片的cache
     */
    IAdjunctModel getAdjunctModel();

    /**
     * 设置照片的model
     */
    void setAdjunctModel(IAdjunctModel model);

    /**
     * 获取照片的配置
     *
     * @return 配置
     */
    AdjunctSettings getAdjunctSettings();

    /**
     * 设置照片的配置
     *
     * @param adjunctsSettings 配置
     */
    void setAdjunctSettings(AdjunctSettings adjunctsSettings);

    /**
     * 自定义照片水印
     *
     * @param locationProvider 坐标提供
     */
    void getCustomWatermark(LocationProvider locationProvider);

    /**
     * 获取照片请求的数据
     *
     * @return 请求的数据信息
     */
    AdjunctDataBean getDataBean();

    /**
     * 设置照片的请求数据
     */
    void setDataBean(AdjunctDataBean bean);

    /**
     * 照片界面create时的回调
     * @param context   上下文
     */
    void onCameraActivityCreate(Activity context, boolean isCustomCamera);

    /**
     * 照片界面destroy时的回调
     */
    void onCameraActivityDestroy();
    /**
     * 保存照片的时候进行回调
     *
     * @param context      上下文
     * @param bitmapData   拍照时的照片字节
     * @param settings     照片的配置
     * @param adjunct      照片的信息
     * @param dataBean     接口请求的数据
     * @return true则继续、false则中断
     */
    boolean onSaveAdjunct(Context context, byte[] bitmapData, AdjunctSettings settings, IAdjunct adjunct, AdjunctDataBean dataBean);
}
