/*
 * Settings for captured adjuncts: file name format, relative path, whether associated fields are
 * synced, an optional watermark and a list of classifications. getClassify resolves a
 * classification id against that list without regard to case. The nested WaterMark and
 * AdjunctClassify types are plain value holders filled through constructors or setters, and the
 * outer class keeps references to them.
 */
package com.calvira.dradavo.base.adjunct;

import java.util.List;

/**
 * 现场照片参数
 */
public class AdjunctSettings {

    /**
     * 现场照片文件名称格式
     */
    private String nameFormat;
    /**
     * 相对路径
     */
    private String relativePath;
    /**
     * 是否同步关联字段（默认true）
     */
    private boolean isAssociatedField;
    /**
     * 水印
     */
    private WaterMark waterMark;
    /**
     * 分类
     */
    private List<AdjunctClassify> adjunctClassify;
    /**
     * 默认分类id
     */
    public static String DEFAULT_ADJUNCT_CLASSIFY_ID = "DEFAULT_ADJUNCT_CLASSIFY_ID";


    /**
     * Only isAssociatedField gets a value (true). The other fields stay null, so getClassify
     * returns null until a list is set.
     */
    public AdjunctSettings() {
        isAssociatedField = true;
    }

    /**
     * isAssociatedField takes the caller's value here rather than defaulting to true. The
     * classification list is kept by reference, not copied.
     */
    public AdjunctSettings(String nameFormat, String relativePath,
                           List<AdjunctClassify> adjunctClassify,
                           WaterMark waterMark, boolean isAssociatedField) {
        this.nameFormat = nameFormat;
        this.relativePath = relativePath;
        this.adjunctClassify = adjunctClassify;
        this.waterMark = waterMark;
        this.isAssociatedField = isAssociatedField;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change what getClassify
     * finds.
     */
    public List<AdjunctClassify> getAdjunctClassify() {
        return adjunctClassify;
    }

    /**
     * Returns the first classification, in list order, whose id equals the given id after both are
     * upper-cased. For example, "photo" matches an entry with id "PHOTO". It returns null when the
     * list is null or nothing matches. Each entry's id must be non-null, because it is upper-cased
     * without a check.
     */
    public AdjunctClassify getClassify(String id) {
        // A null id is treated as "", so it matches an entry whose id is empty.
        if (id == null) id = "";
        id = id.toUpperCase();
        if (adjunctClassify != null) {
            for (AdjunctClassify c : adjunctClassify) {
                if (c.getClassifyId().toUpperCase().equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    public String getNameFormat() {
        return nameFormat;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public boolean isAssociatedField() {
        return isAssociatedField;
    }

    public void setAdjunctClassify(List<AdjunctClassify> adjunctClassify) {
        this.adjunctClassify = adjunctClassify;
    }

    public void setAssociatedField(boolean associatedField) {
        isAssociatedField = associatedField;
    }

    public void setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    /**
     * 水印
     */
    public static class WaterMark {

        /**
         * 是否启用
         */
        private boolean isEnabled;
        /**
         * 位置
         */
        private String location;
        /**
         * 字体大小
         */
        private int textSize;
        /**
         * 字体颜色
         */
        private String textColor;
        /**
         * 背景颜色
         */
        private String background;
        /**
         * 自定义内容
         */
        private String content;

        /**
         * Leaves isEnabled false, textSize 0 and every string field null.
         */
        public WaterMark() {

        }

        /**
         * Stores all six values unchecked; colors, background and location are kept as strings and
         * are not parsed here.
         */
        public WaterMark(boolean isEnabled, String location, int textSize, String textColor, String background, String content) {
            this.isEnabled = isEnabled;
            this.location = location;
            this.textSize = textSize;
            this.textColor = textColor;
            this.background = background;
            this.content = content;
        }

        public String getBackground() {
            return background;
        }

        public String getContent() {
            return content;
        }

        public String getLocation() {
            return location;
        }

        public String getTextColor() {
            return textColor;
        }

        public int getTextSize() {
            return textSize;
        }

        /**
         * Pairs with setIsEnabled; the default is false unless the six-argument constructor or the
         * setter sets it.
         */
        public boolean isIsEnabled() {
            return isEnabled;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIsEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }
    }

    /**
     * 现场照片分类
     */
    public static class AdjunctClassify {

        /**
         * 标识
         */
        private String classifyId;
        /**
         * 名称
         */
        private String classifyName;
        /**
         * 是否启用
         */
        private Boolean isEnabled;
        /**
         * 最小张数
         */
        private int minSize;
        /**
         * 最大张数
         */
        private int maxSize;
        /**
         * 允许的拍照方式列表
         */
        private List<String> actionList;

        /**
         * isEnabled is a boxed Boolean and stays null here, so unboxing getIsEnabled's result
         * would throw until it is set.
         */
        public AdjunctClassify() {

        }

        /**
         * Marks the classification enabled with both size limits 0; actionList stays null.
         */
        public AdjunctClassify(String classifyId, String classifyName) {
            this.isEnabled = true;
            this.classifyId = classifyId;
            this.classifyName = classifyName;
            this.minSize = 0;
            this.maxSize = 0;
        }

        public List<String> getActionList() {
            return actionList;
        }

        public String getClassifyId() {
            return classifyId;
        }

        public String getClassifyName() {
            return classifyName;
        }

        /**
         * May return null (see the no-argument constructor), so callers should compare it with
         * Boolean.TRUE rather than unbox it.
         */
        public Boolean getIsEnabled() {
            return isEnabled;
        }

        /**
         * Neither limit is validated here; nothing makes minSize at most maxSize or keeps either
         * one non-negative.
         */
        public int getMaxSize() {
            return maxSize;
        }

        public int getMinSize() {
            return minSize;
        }

        /**
         * The list is kept by reference, not copied.
         */
        public void setActionList(List<String> actionList) {
            this.actionList = actionList;
        }

        public void setClassifyId(String classifyId) {
            this.classifyId = classifyId;
        }

        public void setClassifyName(String classifyName) {
            this.classifyName = classifyName;
        }

        public void setIsEnabled(Boolean enabled) {
            isEnabled = enabled;
        }

        public void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }

        public void setMinSize(int minSize) {
            this.minSize = minSize;
        }
    }

}
