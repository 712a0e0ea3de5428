/*
 * Static helpers that act on an IAdjunct passed in; as written, isAdjunctValid gives false, both
 * text queries give an empty string, and the three setters return without touching the adjunct.
 */
package com.calvira.dradavo.base.adjunct;

/**
 * IAdjunct 的默认实现
 */
public final class AdjunctAccessor {
    public static boolean isAdjunctValid(IAdjunct adjunct) {
        return false;
    }

    public static String getAdjunctDescription(IAdjunct adjunct) {
        return "";
    }

    public static String getAdjunctRemark(IAdjunct adjunct) {
        return "";
    }

    public static void setAdjunctLocation(IAdjunct adjunct, MzLocation location) {
    }

    public static void setAdjunctCreateTime(IAdjunct adjunct, long createTime) {
    }

    public static void setAdjunctUpload(IAdjunct adjunct, boolean isUploaded) {
    }
}
