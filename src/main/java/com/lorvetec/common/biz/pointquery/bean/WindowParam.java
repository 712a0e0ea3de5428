/*
 * Holds the size and offset for a popup window. appendSize copies from another instance only the
 * dimensions still 0 here, e.g. width 0 and height 300 merged with 400x500 gives 400x300.
 */
package com.lorvetec.common.biz.pointquery.bean;

/**
 * PopupWindow 参数设置
 */
public class WindowParam {
    public int width;
    public int height;
    public int xoff;
    public int yoff;

    public void appendSize(WindowParam size) {
        if (width == 0) width = size.width;
        if (height == 0) height = size.height;
    }

    public void setLocation(int xoff, int yoff) {
        this.xoff = xoff;
        this.yoff = yoff;
    }

    public WindowParam() {
    }

    public WindowParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public WindowParam(int width, int height, int xoff, int yoff) {
        this.width = width;
        this.height = height;
        this.xoff = xoff;
        this.yoff = yoff;
    }
}
