/*
 * Checks and requests runtime permissions, and requests the battery-optimization exemption, for
 * the host app. Permission requests go through a shared, tag-identified RequestPermissionFragment,
 * and the battery request goes through ActivityResultUtil; their callbacks feed back into this
 * class. requestOnce and requestUntilSuccess first drop permissions that are already granted. They
 * then split refused ones into two lists using isDeniedAndDoNotAskAgain. requestUntilSuccess
 * resubmits what remains from inside its own failure callback, reusing one callback object and one
 * accumulating list across rounds.
 */
package com.dradavo.maplibrary.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dradavo.maplibrary.util.activity.ActivityResultUtil;
import com.dradavo.maplibrary.util.activity.OnActivityResultCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    /*
     * 判断是否有某一个权限
     * */
    public static boolean isGranted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted, including the app-op
        // denial that PermissionChecker can return.
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /*
     * 权限被拒绝但未勾选不再提示时返回true
     * */
    public static boolean isDeniedAndDoNotAskAgain(Activity activity, String permission) {
        // Below API 23 this returns false without asking the platform, and the callers below treat
        // a false result as do-not-ask-again.
        return Build.VERSION.SDK_INT < 23 ? false : activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Returns null if the lookup fails, and requestIgnoreBatteryOptimization would then build the
     * URI package:null.
     */
    public static String getPackageName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void request(@NonNull FragmentManager fragmentManager, RequestPermissionFragment.CallBack callBack, String... permissions) {
        // A null or empty array returns silently, so no callback is ever invoked.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // One fragment is kept per FragmentManager, found by its class-name tag.
        // executePendingTransactions attaches a new one synchronously so it can request at once. A
        // new request overwrites that fragment's stored callback.
        RequestPermissionFragment fragment = (RequestPermissionFragment) fragmentManager.findFragmentByTag(RequestPermissionFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new RequestPermissionFragment();
            fragmentManager.beginTransaction().add(fragment, RequestPermissionFragment.class.getSimpleName()).commit();
            fragmentManager.executePendingTransactions();
        }
        fragment.requestPermission(callBack, permissions);
    }

    /*
     * 忽略电池优化
     * */
    public static void requestIgnoreBatteryOptimization(Context context, @NonNull FragmentManager fragmentManager, OnRequestPermissionResultCallBack onRequestPermissionResultCallBack) {
        //Build.VERSION_CODES.M以下默认是没有的
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the callback is never called.
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName(context)));
        // Uses the default request code 200. RESULT_OK counts as success; any other result code
        // reports the battery permission as denied, with an empty do-not-ask-again list.
        ActivityResultUtil.startActivityForResult(fragmentManager, intent, new OnActivityResultCallBack() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (onRequestPermissionResultCallBack != null) {
                        onRequestPermissionResultCallBack.onSuccess();
                    }
                } else {
                    if (onRequestPermissionResultCallBack != null) {
                        onRequestPermissionResultCallBack.onFailure(Arrays.asList(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS), new ArrayList<>());
                    }
                }
            }
        });
    }

    /*
     * 是否在电池优化白名单
     * */
    public static boolean isIgnoreBatteryOptimization(Context context) {
        //Build.VERSION_CODES.M以下默认是没有的
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23, and when no PowerManager service is returned, the answer is false.
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(getPackageName(context));
        } else {
            return false;
        }
    }

       /*
       请求权限，只请求一次，并把拒绝且勾选不再提示的权限单独分出。
       */
       public static void requestOnce(FragmentActivity fragmentActivity,@NonNull FragmentManager fragmentManager, OnRequestPermissionResultCallBack onRequestPermissionResultCallBack, String... permissions) {
           if (permissions == null || permissions.length == 0) {
               return;
           }
           // Created for each call and filled only in the failure callback, so it stays empty
           // unless the request fails.
           List<String> doNotAskAgainPermissionList = new ArrayList<>();
           List<String> requestPermissionList = new ArrayList<>();
           // Only permissions not yet granted are requested. If all are granted, onSuccess fires
           // synchronously and no dialog is shown.
           for (String permission : permissions) {
               if (!isGranted(fragmentActivity, permission)) {
                   requestPermissionList.add(permission);
               }
           }
           if (requestPermissionList.size() == 0) {
               if (onRequestPermissionResultCallBack != null) {
                   onRequestPermissionResultCallBack.onSuccess();
               }
           } else {
               request(fragmentManager, new RequestPermissionFragment.CallBack() {
                   @Override
                   public void onSuccess() {
                       if (onRequestPermissionResultCallBack != null) {
                           onRequestPermissionResultCallBack.onSuccess();
                       }
                   }

                   @Override
                   public void onFailure(List<String> permissions) {
                       // A refused permission for which isDeniedAndDoNotAskAgain returns false
                       // goes to the do-not-ask-again list, and the rest stay in permissions.
                       // Example: CAMERA refused with that false result and LOCATION refused with
                       // true yield denied [LOCATION] and doNotAskAgain [CAMERA].
                       for (String permission : permissions) {
                           //过滤掉用户拒绝弹框且勾选不再提示的权限。
                           if (!isDeniedAndDoNotAskAgain(fragmentActivity, permission)) {
                               doNotAskAgainPermissionList.add(permission);
                           }
                       }
                       // removeAll changes the list the fragment handed over; that list is a
                       // LinkedList, so removal is supported.
                       permissions.removeAll(doNotAskAgainPermissionList);
                       if (onRequestPermissionResultCallBack != null) {
                           onRequestPermissionResultCallBack.onFailure(permissions, doNotAskAgainPermissionList);
                       }
                   }
               }, requestPermissionList.toArray(new String[0]));
           }
       }


           /*
           请求权限，直到成功，如果当次请求失败，会过滤掉不再提示的权限，并递归再去请求没有被过滤掉的权限。
           */
           public static void requestUntilSuccess(FragmentActivity fragmentActivity,@NonNull FragmentManager fragmentManager, OnRequestPermissionResultCallBack onRequestPermissionResultCallBack, String... permissions) {
               if (permissions == null || permissions.length == 0) {
                   return;
               }
               // Shared by every round through the same anonymous callback, so do-not-ask-again
               // permissions accumulate across retries.
               List<String> doNotAskAgainPermissionList = new ArrayList<>();
               List<String> requestPermissionList = new ArrayList<>();
               for (String permission : permissions) {
                   if (!isGranted(fragmentActivity, permission)) {
                       requestPermissionList.add(permission);
                   }
               }
               if (requestPermissionList.size() == 0) {
                   if (onRequestPermissionResultCallBack != null) {
                       onRequestPermissionResultCallBack.onSuccess();
                   }
               } else {
                   request(fragmentManager, new RequestPermissionFragment.CallBack() {
                       @Override
                       public void onSuccess() {
                           if (onRequestPermissionResultCallBack != null) {
                               onRequestPermissionResultCallBack.onSuccess();
                           }
                       }

                       @Override
                       public void onFailure(List<String> permissions) {
                           // The same split as in requestOnce, but the remaining askable
                           // permissions are retried instead of reported.
                           for (String permission : permissions) {
                               //过滤掉用户拒绝弹框且勾选不再提示的权限。
                               if (!isDeniedAndDoNotAskAgain(fragmentActivity, permission)) {
                                   doNotAskAgainPermissionList.add(permission);
                               }
                           }
                           permissions.removeAll(doNotAskAgainPermissionList);
                           // If every refused permission is do-not-ask-again, the loop ends with
                           // an empty denied list. Otherwise the remainder is requested again with
                           // this same callback, with no retry limit. onSuccess therefore means
                           // the last round was fully granted.
                           if (permissions.size() == 0) {
                               if (onRequestPermissionResultCallBack != null) {
                                   onRequestPermissionResultCallBack.onFailure(new ArrayList<>(), doNotAskAgainPermissionList);
                               }
                           } else {
                               request(fragmentManager, this, permissions.toArray(new String[0]));
                           }
                       }
                   }, requestPermissionList.toArray(new String[0]));
               }
           }
}
