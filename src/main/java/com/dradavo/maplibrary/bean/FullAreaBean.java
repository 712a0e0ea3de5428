/*
 * Pairs one AreaBean item with a list of child AreaBeans and a success flag that starts true; the
 * child list stays null until setChild is called.
 */
package com.dradavo.maplibrary.bean;

import java.util.List;

public class FullAreaBean {

    private AreaBean item;
    private List<AreaBean> child;
    private boolean success = true;

    public List<AreaBean> getChild() {
        return child;
    }

    public AreaBean getItem() {
        return item;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setChild(List<AreaBean> child) {
        this.child = child;
    }

    public void setItem(AreaBean item) {
        this.item = item;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Leaves out the success flag; the item and children print through AreaBean's own toString.
     */
    @Override
    public String toString() {
        return "FullAreaBean{" +
                "item=" + item +
                ", child=" + child +
                '}';
    }
}
