/*
 * Describes one node of a layer tree: each node carries an int id, a parent id, a sort value,
 * display and icon strings and an optional list of child nodes of the same type. Two UI flags,
 * selected and expend, start false and change only through their setters. Equality and hashing use
 * the id alone, so two instances with the same id count as the same node in lists, sets and map
 * keys, whatever their other fields hold.
 */
package com.dradavo.maplibrary.bean;

import java.util.List;
import java.util.Objects;

public class LayerBean {

    /**
     * May be null; each child is itself a LayerBean, so the structure can nest to any depth.
     */
    private List<LayerBean> children;
    private int id;
    private int jb;
    private String layerId;
    private String category;
    private String nodeChecked;
    private String nodeCode;
    private String nodeIconType;
    private String nodeIconValue;
    private String nodeName;
    private String nodeType;
    private String thumbnail;
    /**
     * Refers to a parent node by its int id value; no parent object is held.
     */
    private int pid;
    private int sort;
    /**
     * UI state kept on the data object itself, so every view sharing this instance sees the same
     * value.
     */
    private boolean selected = false;
    private boolean expend = false;

    /**
     * Compares only id and requires the exact same class; for example, two beans with id 12 but
     * different names are equal. The adapter's selection loop relies on this to mark the clicked
     * row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LayerBean layerBean = (LayerBean) o;
        return id == layerBean.id;
    }


    public String getCategory() {
        return category;
    }

    public List<LayerBean> getChildren() {
        return children;
    }

    public int getId() {
        return id;
    }

    public int getJb() {
        return jb;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getNodeChecked() {
        return nodeChecked;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public String getNodeIconType() {
        return nodeIconType;
    }

    public String getNodeIconValue() {
        return nodeIconValue;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getPid() {
        return pid;
    }

    public int getSort() {
        return sort;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Hashes only id so it stays consistent with equals; changing id after adding a bean to a
     * HashSet or HashMap leaves it stored under the old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public boolean isExpend() {
        return expend;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChildren(List<LayerBean> children) {
        this.children = children;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJb(int jb) {
        this.jb = jb;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setNodeChecked(String nodeChecked) {
        this.nodeChecked = nodeChecked;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public void setNodeIconType(String nodeIconType) {
        this.nodeIconType = nodeIconType;
    }

    public void setNodeIconValue(String nodeIconValue) {
        this.nodeIconValue = nodeIconValue;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Prints children through their own toString, so a deep tree yields a long nested string.
     */
    @Override
    public String toString() {
        return "LayerBean{" +
                "children=" + children +
                ", id=" + id +
                ", jb=" + jb +
                ", layerId='" + layerId + '\'' +
                ", category='" + category + '\'' +
                ", nodeChecked='" + nodeChecked + '\'' +
                ", nodeCode='" + nodeCode + '\'' +
                ", nodeIconType='" + nodeIconType + '\'' +
                ", nodeIconValue='" + nodeIconValue + '\'' +
                ", nodeName='" + nodeName + '\'' +
                ", nodeType='" + nodeType + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", pid=" + pid +
                ", sort=" + sort +
                ", selected=" + selected +
                ", expend=" + expend +
                '}';
    }

}
