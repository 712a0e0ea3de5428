package com.dradavo.maplibrary.lib.interfaces;

import com.dradavo.maplibrary.lib.DSensorEvent;

/**
 * 处理后的传感器值发生变化监听接口
 */
public interface DProcessedEventListener {

    /**
     * 处理后的传感器值发生变化
     *
     * @param event
     */
    public void onProcessedValueChanged(DSensorEvent event);
}
