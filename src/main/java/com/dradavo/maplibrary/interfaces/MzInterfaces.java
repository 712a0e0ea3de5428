/*
 * Declares single-method callback interfaces for the MapZone screens. Each carries only what a
 * click or toggle reports: a position, a type with a layer, a position with an area or a generic
 * result, a checked flag, or a special query point.
 */
package com.dradavo.maplibrary.interfaces;

import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.bean.SpecialQueryPointBean;

/**
 * 一些接口的定义，用来辅助MapZone界面内容的展示
 */
public interface MzInterfaces {
    interface MzOnItemClickListener {
        void itemClick(int position);
    }

    interface MzOnClickListener {
        void onClick();
    }

    /**
     * 图层列表子项点击接口
     */
    interface MzListItemOnClickListener {
        /**
         * type is an int chosen by the caller; its values are not defined here.
         */
        void itemClick(int type, LayerBean info);
    }

    /**
     * 区域点击接口
     */
    interface OnAreaItemClickListener {
        void onItemClick(int pos, AreaBean areaBean);
    }

    /**
     * 点查结果点击接口
     *
     * @param <T> 点查结果的实体类
     */
    interface OnItemClickListener<T> {
        void itemClick(int position, T t);
    }

    /**
     * checkbox状态切换接口
     */
    interface MzItemCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     *  特殊点查点点击接口
     */
    interface MzSpecialQueryPointShownListener {
        void specialQueryPointClick(SpecialQueryPointBean specialQueryPointBean);
    }
}
