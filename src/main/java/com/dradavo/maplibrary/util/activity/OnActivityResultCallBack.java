/*
 * Receives a launched activity's request code, result code and optional data.
 */
package com.dradavo.maplibrary.util.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface OnActivityResultCallBack {
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}
