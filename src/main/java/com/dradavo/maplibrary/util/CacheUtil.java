/*
 * Clears WebView state: removes all cookies, clears the given WebView's cache, then deletes files
 * in the app_webview folder beside the app cache directory; failures are only printed.
 */
package com.dradavo.maplibrary.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;

public class CacheUtil {


	/**
	 * 清除webview缓存
	 */
	@SuppressWarnings("deprecation")
	public static void clearWebViewCache(Context context, WebView mWebView) {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookies(null);
			mWebView.clearCache(true);
			File file = new File(context.getCacheDir().getParent() + "/" + "app_webview");
			clearCacheFolder(file, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				File[] children = dir.listFiles();
				// Children are cleared before their own directory is deleted, since a non-empty
				// directory cannot be deleted; curTime is taken when clearing starts, so nearly
				// every existing file qualifies.
				for (File child : children) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
}
