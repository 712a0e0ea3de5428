package com.dradavo.maplibrary.interfaces;

import android.content.Context;

public interface ISensorProvider {
    /**
     * 在停止使用传感器时务必要调用close方法，不然会导致耗电量较大。
     *
     * @param context 用于获取传感器服务
     *                在传感器请求时，防止当前的上下文被销毁，不要传递当前的ui对象。
     */
    void start(Context context);

    /**
     * 关闭传感器的工作状态，将传感器交由其他地方使用，以节约耗电量。
     */
    void close();

    /**
     * 获取角度，以正北为0度。
     *
     * @return 角度
     */
    float getDegree();

    /**
     * Returns the compass direction rounded to a whole number.
     */
    int getOrientation();

    /**
     * Returns a text summary of direction and tilt angles.
     */
    String getSensorInfo();

    interface IGestureListen {
        /**
         * @param values 方向角、俯仰角、横滚角、水平角
         *               方向等于0°表示起始位置为正北方向，顺时针转向以90°增大，最大值为360°。
         *               （电子罗盘大部分会发生数值跳跃，比如从 5° 跳到 355° 这种情况）
         */
        void onSensorChanged(float[] values);
    }
}
