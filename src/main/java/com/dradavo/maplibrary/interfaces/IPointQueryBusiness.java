package com.dradavo.maplibrary.interfaces;

import com.dradavo.maplibrary.bean.MapPointBean;
import com.lorvetec.common.biz.pointquery.bean.IPointQueryCallback;

/**
 * 点查业务接口
 */
public interface IPointQueryBusiness extends IPointQueryCallback {

    /**
     * 点查前拦截，决定点查是否需要执行
     *
     * @param mapPointBean 点查点
     * @return true：点查点需要后续进行点查；false：点查点不需要后续进行点查
     */
    boolean onBeforePointQuery(MapPointBean mapPointBean);

    /**
     * 点查业务或点查窗口是否显示中
     *
     * @return true：业务或窗口显示中；false：业务或窗口未显示
     */
    boolean isShowing();

    /**
     * 隐藏点查业务或点查窗口
     */
    void dismiss();
}
