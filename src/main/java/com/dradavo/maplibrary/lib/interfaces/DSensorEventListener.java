package com.dradavo.maplibrary.lib.interfaces;

import com.dradavo.maplibrary.lib.DProcessedSensorEvent;

/**
 * 传感器值发生变化监听接口
 */
public interface DSensorEventListener {
    /**
     * 传感器值发生变化
     *
     * @param sensorType
     * @param event
     */
    public void onDSensorChanged(int sensorType, DProcessedSensorEvent event);
}
