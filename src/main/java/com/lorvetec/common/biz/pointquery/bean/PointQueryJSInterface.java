/*
 * Hands a fixed info string to page JavaScript through a getter that a WebView can call.
 */
package com.lorvetec.common.biz.pointquery.bean;

import android.webkit.JavascriptInterface;

public class PointQueryJSInterface {
	private String pointQueryInfo;

	public PointQueryJSInterface(String info) {
		pointQueryInfo = info;
	}

	@JavascriptInterface
	public String get_point_query_info() {
		return pointQueryInfo;
	}
}
