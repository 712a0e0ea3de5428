/*
 * Holds one area record: name, code, shape, level, an id with a parent id, and center and extent
 * strings, all kept as given with no parsing or checks. Two flags come with it: success, true by
 * default, and selected, false by default, each changed only through its setter.
 */
package com.dradavo.maplibrary.bean;

public class AreaBean {

    private String name;
    private String code;

    /**
     * Kept as a plain string; nothing here reads or checks its format.
     */
    private String shape;
    /**
     * Stays 0 when never set.
     */
    private int level;
    private String id;
    /**
     * Refers to a parent record by its id value only; no parent object is held.
     */
    private String pid;
    private String center;
    private String extent;
    /**
     * Starts true, so a record that is never marked otherwise reports success.
     */
    private boolean success = true;
    private boolean selected = false;

    public String getCenter() {
        return center;
    }

    public String getCode() {
        return code;
    }

    public String getExtent() {
        return extent;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public String getShape() {
        return shape;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    /**
     * Prints every field except shape; success appears in quotes even though it is a boolean.
     */
    @Override
    public String toString() {
        return "AreaBean{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", success='" + success + '\'' +
                ", level=" + level +
                ", id='" + id + '\'' +
                ", pid='" + pid + '\'' +
                ", center='" + center + '\'' +
                ", extent='" + extent + '\'' +
                ", selected=" + selected +
                '}';
    }
}
