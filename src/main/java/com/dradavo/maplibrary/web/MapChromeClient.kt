/*
 * Connects a MapView's WebView to Android by turning the page's camera and microphone requests
 * into runtime permission requests and forwarding load progress to the view's two optional
 * callbacks. Progress reaches those callbacks only when the MapView's context is an Activity, and
 * permission handling requires a FragmentActivity. The remaining overrides keep WebChromeClient's
 * default behaviour.
 */
package com.dradavo.maplibrary.web

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

import com.dradavo.maplibrary.util.permission.OnRequestPermissionResultCallBack
import com.dradavo.maplibrary.util.permission.PermissionUtil

class MapChromeClient(private val mapView: MapView) : WebChromeClient() {
    /**
     * Posts the block to the Activity's UI thread; with any other context the block is dropped and
     * never runs.
     */
    private fun runOnUiThread(run: Runnable) {
        val context: Context = mapView.context
        if (context is Activity) {
            context.runOnUiThread(run)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // With no request or no resource list, the request is left neither granted nor denied.
        if (request == null || request.resources == null) {
            return;
        }
        // Slot i mirrors request.resources[i], so a video-then-audio request yields CAMERA then
        // RECORD_AUDIO; other resource types leave their slot null.
        val permissionList = arrayOfNulls<String>(request.resources.size)
        //遍历获取需要请求的权限并放入列表中
        for (i in 0 until request.resources.size) {
            if (TextUtils.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                    request.resources[i])
            ) {
                permissionList[i] = Manifest.permission.CAMERA
            } else if (TextUtils.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                    request.resources[i])
            ) {
                permissionList[i] = Manifest.permission.RECORD_AUDIO
            }
        }
        // A MapView hosted in a context that is not a FragmentActivity throws ClassCastException
        // here.
        val context: FragmentActivity = mapView.context as FragmentActivity
        PermissionUtil.requestUntilSuccess(context, (context as FragmentActivity).supportFragmentManager,
            object : OnRequestPermissionResultCallBack {
                // The whole request is denied even when only some permissions failed.
                override fun onFailure(successList: List<String?>, failList: List<String?>) {
                    // 拒绝权限申请
                    request.deny()
                }
                // Grants every resource the page listed, not only those mapped to a permission.
                override fun onSuccess() {
                    //授权
                    request.grant(request.resources)
                }
            }, *permissionList)
    }

    override fun onShowFileChooser(webView: WebView, valueCallback: ValueCallback<Array<Uri?>?>, fileChooserParams: FileChooserParams): Boolean {
        return true
    }

    /**
     * Sends the same percentage to MapView's callback and then to the control-view callback,
     * skipping whichever is unset.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        runOnUiThread {
            if (mapView.mapViewCallBack != null) {
                mapView.mapViewCallBack.onProgressChanged(newProgress)
            }
            if (mapView.mapControlViewCallBack != null) {
                mapView.mapControlViewCallBack.onProgressChanged(newProgress)
            }
        }
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        // Gives the WebView a one-pixel ARGB_8888 poster to draw before a video starts.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * From here on each override calls straight through, so window, geolocation, JavaScript
     * dialog, icon and title events get the platform's handling.
     */
    override fun onCloseWindow(view: WebView?) {
        super.onCloseWindow(view)
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsAlert(view, url, message, result)
    }

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsBeforeUnload(view, url, message, result)
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        super.onReceivedTitle(view, title)
    }
}
