/*
 * Starts an activity for a result through one shared ActivityResultFragment, found by its
 * class-name tag and created on first use. Calls without a request code use 200.
 */
package com.dradavo.maplibrary.util.activity;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

public class ActivityResultUtil {
    private static final int REQUEST_CODE = 200;

    public static void startActivityForResult(@NonNull FragmentManager fragmentManager, Intent intent, OnActivityResultCallBack callBack) {
        startActivityForResult(fragmentManager, intent, REQUEST_CODE, callBack);
    }

    public static void startActivityForResult(@NonNull FragmentManager fragmentManager, Intent intent, int requestCode, OnActivityResultCallBack callBack) {
        ActivityResultFragment fragment = (ActivityResultFragment) fragmentManager.findFragmentByTag(ActivityResultFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new ActivityResultFragment();
            // executePendingTransactions finishes the add at once, because a fragment that is not
            // yet attached cannot start an activity.
            fragmentManager.beginTransaction().add(fragment, ActivityResultFragment.class.getSimpleName()).commit();
            fragmentManager.executePendingTransactions();
        }
        fragment.startActivityForResult(intent, requestCode, callBack);
    }
}
