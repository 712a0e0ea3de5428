/*
 * A headless, retained fragment that asks the system for permissions and reports the outcome to a
 * single stored CallBack. From API 23 it calls requestPermissions with code 200 and answers in
 * onRequestPermissionsResult. Below that it checks each permission at once and calls back
 * synchronously. Either way, failures arrive as a LinkedList of the refused names, which
 * PermissionUtil then modifies.
 */
package com.dradavo.maplibrary.util.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import java.util.LinkedList;
import java.util.List;

public class RequestPermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 200;
    private CallBack mCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 配置变化时保留fragment实例
        setRetainInstance(true);
    }

    public void requestPermission(CallBack callBack, String... permissions) {
        // Each call replaces the stored callback, so a request still pending reports to the newest
        // one.
        mCallBack = callBack;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(permissions, REQUEST_CODE);
        } else {
            boolean success = true;
            List<String> failure = new LinkedList<>();
            for (int i = 0; i < permissions.length; i++) {
                // Only an explicit PERMISSION_DENIED counts as failure here. Any other result from
                // PermissionChecker, including an app-op denial, is treated as success.
                if (PermissionChecker.checkSelfPermission(getContext(), permissions[i]) == PackageManager.PERMISSION_DENIED) {
                    success = false;
                    failure.add(permissions[i]);
                }
            }
            if (mCallBack != null) {
                if (success) {
                    mCallBack.onSuccess();
                } else {
                    mCallBack.onFailure(failure);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or results arriving when no callback is set, are
        // ignored.
        if (requestCode == REQUEST_CODE && mCallBack != null) {
            boolean success = grantResults.length > 0;
            LinkedList<String> failure = new LinkedList<>();
            // The loop walks grantResults. If the system returns empty arrays, for example when
            // the request is interrupted, the request counts as failed.
            for (int i = 0; i < grantResults.length; i++) {
                // permissions is indexed with the same i as grantResults, relying on the platform
                // returning both arrays in step.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    success = false;
                    failure.add(permissions[i]);
                }
            }
            if (success) {
                mCallBack.onSuccess();
            } else {
                mCallBack.onFailure(failure);
            }
        }
    }

    public interface CallBack {
        void onSuccess();

        /**
         * Receives only the refused permissions, in request order.
         */
        void onFailure(List<String> failure);
    }
}
