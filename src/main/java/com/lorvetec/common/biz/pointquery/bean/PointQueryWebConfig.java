/*
 * Holds web-page settings for point query results: a page URL, the table ids whose results go to
 * that page, and whether a title is shown, which is true by default.
 */
package com.lorvetec.common.biz.pointquery.bean;

import app.util.ListUtils;

import java.util.List;

/**
 * 网页配置信息
 */
public class PointQueryWebConfig {
	private String url;
	private List<String> tableIds;
	private boolean isShowTitle;

	public PointQueryWebConfig(String url, List<String> tableIds) {
		this(url, tableIds, true);
	}

	/**
	 * A null or empty id list matches no table; otherwise matching is List.contains, i.e. equals
	 * on the id.
	 */
	public boolean isShowWeb(String tableId) {
		if (ListUtils.isEmpty(tableIds)) {
			return false;
		}
		return tableIds.contains(tableId);
	}

	public PointQueryWebConfig(String url, List<String> tableIds, boolean isShowTitle) {
		super();
		this.url = url;
		this.tableIds = tableIds;
		this.isShowTitle = isShowTitle;
	}

	public List<String> getTableIds() {
		return tableIds;
	}

	public String getUrl() {
		return url;
	}

	public boolean isShowTitle() {
		return isShowTitle;
	}

	public void setShowTitle(boolean isShowTitle) {
		this.isShowTitle = isShowTitle;
	}

	public void setTableIds(List<String> tableIds) {
		this.tableIds = tableIds;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
