package com.lorvetec.common.biz.pointquery.bean;

import java.util.List;

/**
 * 点查询数据解析结果回调
 * @see IPointQueryCallback
 */
@Deprecated
public interface IPQCallback extends IPointQueryCallback{
    /**
     * 请求成功
     */
    void onSuccessful(LayerParams layerParams, PointData data);

    /**
     * 请求成功
     */
    void onSuccessful(List<LayerQueryData> data);
}
