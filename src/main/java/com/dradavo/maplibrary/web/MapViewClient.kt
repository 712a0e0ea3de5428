/*
 * Serves a bundled web map from the app's assets and reports page starts and load failures to the
 * MapView's optional callbacks. shouldInterceptRequest matches each URL against fixed patterns
 * and, through getInputStream, reads the matching file under the mobileMap asset folder; a URL
 * that matches nothing or cannot be read is loaded by the default handler. Network errors set the
 * MapView's error flag and reach both callbacks, while HTTP errors reach only mapViewCallBack.
 */
package com.dradavo.maplibrary.web

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import app.util.AsyncLog

import java.io.IOException
import java.io.InputStream

class MapViewClient(private val webView: MapView) : WebViewClient() {
    @Throws(IOException::class)
    private fun getInputStream(request: WebResourceRequest, folder: String): InputStream {
            //加载assets中的资源
            //比如原资源地址：http://127.0.0.1/mobileWebMap.html
            val url = request.url.toString()
            //截取需要的部分
            val index: Int = url.indexOf(folder)
            //需要替换后的新地址：mobileMap/xxxxxxxx
            val fileName = request.url.toString().substring(index)
            val inputStream: InputStream = webView.context.assets.open("mobileMap$fileName")
            return inputStream
    }

    /**
     * Runs the block on the Activity's UI thread; any other context skips it.
     */
    private fun runOnUiThread(run: Runnable) {
        val context: Context = webView.context
        if (context is Activity) {
            context.runOnUiThread(run)
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        var progress = view.progress;
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Passes the starting URL to each callback that is set, before the default handling.
        runOnUiThread {
            if (webView.mapViewCallBack != null) {
                webView.mapViewCallBack.onPageStarted(url)
            }
            if (webView.mapControlViewCallBack != null) {
                webView.mapControlViewCallBack.onPageStarted(url)
            }
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        AsyncLog.logInfo("onReceivedError: request?.url = ${request?.url},\n" +
                "errorCode = ${error?.errorCode},\n" +
                "errorMsg = ${error?.description}")
        // A favicon.ico that fails with name-not-resolved or connection-refused returns here, so a
        // missing page icon neither flags the map nor notifies anyone.
        if (request?.url.toString().contains("favicon.ico")) {
            if (error?.description?.equals("net::ERR_NAME_NOT_RESOLVED") == true) {
                return
            }
        }
        if (request?.url.toString().contains("favicon.ico")) {
            if (error?.description?.equals("net::ERR_CONNECTION_REFUSED") == true) {
                return
            }
        }
        // Any other failure flags the MapView and sends URL, code (0 if absent) and description
        // ("" if absent), while the control callback gets a bare notice.
        webView.setHasError(true)
        if (webView.mapViewCallBack != null) {
            val mapViewCallBack: MapView.MapViewCallBack? = webView.mapViewCallBack
            mapViewCallBack?.onPageError(request?.url?.toString(), error?.errorCode ?: 0,
                    error?.description?.toString() ?: "")
        }
        if (webView.mapControlViewCallBack != null) {
            webView.mapControlViewCallBack.onPageError()
        }

    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
        AsyncLog.logInfo("onReceivedHttpError: request?.url = ${request?.url},\n" +
                "errorCode = ${response?.statusCode},\n" +
                "errorMsg = ${response?.reasonPhrase}")
        // The error flag stays unset here, and -1 stands for a missing status code.
        if (webView.mapViewCallBack != null) {
            val mapViewCallBack: MapView.MapViewCallBack? = webView.mapViewCallBack
            mapViewCallBack?.onPageError(request?.url?.toString(), response?.statusCode?:-1,
                response?.reasonPhrase?: "")
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
        //证书校验失败时取消加载
        handler.cancel()
    }

    /**
     * Branch order picks folder and MIME type: themetic-layer.css and swipe-map-core are tested
     * before the general .css branch so they are read from /js, and openhand.cur is tested before
     * /images so it is served as binary, not PNG.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        try {
            if (request.url != null && request.url.toString() == "http://127.0.0.1/mobileWebMap.html") {
                val inputStream: InputStream = webView.context.assets.open("mobileMap/mobileMap.html")
                return WebResourceResponse("text/html", "UTF-8", inputStream)
            }else if (request.url != null && request.url.toString().contains(".js")) {
                return WebResourceResponse("application/x-javascript", "UTF-8", getInputStream(request,"/js"))
            }else if (request.url != null && request.url.toString().contains("themetic-layer.css")) {
                return WebResourceResponse("text/css", "UTF-8", getInputStream(request,"/js"))
            }else if (request.url != null && request.url.toString().contains("swipe-map-core")) {
                return WebResourceResponse("text/css", "UTF-8", getInputStream(request,"/js"))
            }else if (request.url != null && request.url.toString().contains(".css")) {
                return WebResourceResponse("text/css", "UTF-8", getInputStream(request,"/css"))
            }else if (request.url != null && request.url.toString().contains("openhand.cur")) {
                return WebResourceResponse( "application/octet-stream","UTF-8", getInputStream(request,"/images"))
            }else if (request.url != null && request.url.toString().contains("/images")) {
                return WebResourceResponse("image/png", "UTF-8", getInputStream(request,"/images"))
            }else if (request.url != null && request.url.toString().contains("com/images")) {
                return WebResourceResponse("image/png", "UTF-8", getInputStream(request,"/images"))
            }
        }catch (e: Exception){
            // Falling back to the default handler lets the WebView fetch the URL itself.
            return super.shouldInterceptRequest(view, request)
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (view != null) {
            view.loadUrl(request?.url.toString())
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * These overrides keep WebViewClient's default behaviour.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }
}
