package com.draderio.mapzone.widget.query;

/**
 * 查询面板
 */
public class QueryPanel {

    /**
     * 查询参数：过滤条件、排序和分页
     */
    public static class QueryParams {
        public String filter;
        public String orderBy;
        public int pageSize;
        public int pageIndex;
    }
}
