package com.dradavo.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.update.UpdateManager;

import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * Entry screen. It registers the product with UpdateManager, opens UpdateCheckActivity and asks
 * for storage write access.
 */
public class UpdateMainActivity extends MzTitleBarActivity {

    /**
     * Only the request code reaches UpdateManager.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        super.handleActivityResult(requestCode, resultCode, data);
        UpdateManager.getInstance().onActivityResult(this, requestCode);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_update_main);
        init();
    }

    /**
     * The manager is destroyed on every pause and checks again on every resume, the same pairing
     * as in UpdateCheckActivity.
     */
    @Override
    protected void handlePause() throws Exception {
        super.handlePause();
        UpdateManager.getInstance().destroy(this);
    }

    @Override
    protected void handleResume() throws Exception {
        super.handleResume();
        UpdateManager.getInstance().checkUpdate(this);
    }

    private View.OnClickListener openCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UpdateMainActivity.this,
                    UpdateCheckActivity.class);
            UpdateMainActivity.this.startActivity(intent);
        }
    };

    /**
     * Returns true only when the permission is already held. Otherwise it asks with request code
     * 100 and returns false, and the user's answer arrives later through the permission result
     * callback. context must be an Activity for the cast.
     */
    private boolean checkPermission(Context context, String permission) {
        boolean result = false;

        if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {  // Something is denied.
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 100);
        } else {
            result = true;
        }

        return result;
    }

    private void init() {
        setTitle("更新模块");

        String appCode = "YOUR_APP_CODE";
        String deviceCode = "YOUR_DEVICE_CODE";
        UpdateManager.getInstance().setProductInfo(appCode, deviceCode);

        findViewById(R.id.tv_update_page_activity).setOnClickListener(
                openCheckListener);

        checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
