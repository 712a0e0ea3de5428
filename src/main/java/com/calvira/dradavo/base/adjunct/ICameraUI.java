package com.calvira.dradavo.base.adjunct;

/**
 * 提供照片界面使用的实现
 */
public interface ICameraUI {

    /**
     * 设置位置信息
     * @param locationInfo 位置信息
     */
    void setLocationInfo(String locationInfo);

}
