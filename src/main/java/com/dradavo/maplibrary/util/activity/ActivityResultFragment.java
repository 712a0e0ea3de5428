/*
 * A headless fragment that launches an activity and relays its result to one callback stored in a
 * field. Only the latest request code and callback are kept. A new start replaces the previous
 * ones, and results whose code differs from the latest are ignored.
 */
package com.dradavo.maplibrary.util.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ActivityResultFragment extends Fragment {
    private int mRequestCode;
    private OnActivityResultCallBack mCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and with it the stored callback, across configuration changes.
        setRetainInstance(true);
    }

    public void startActivityForResult(Intent intent, int requestCode, OnActivityResultCallBack callBack) {
        mCallBack = callBack;
        mRequestCode = requestCode;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mRequestCode) {
            if (mCallBack != null) {
                mCallBack.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
