/*
 * Shows one captured photo passed in the launching intent under lastphoto, with the navigation
 * arrows hidden. The header buttons close the screen, open a details dialog or delete the file
 * after confirmation. Closing sets an activity result whose isdelete extra is true only after a
 * successful delete.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import capture.CapturedPhoto;
import app.dialog.DialogUtils;
import app.callback.ViewClickHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MSinglePhotoShowActivity extends CameraBaseActivity {

    private Context context;
    private ImageView imageView;
    private TextView titleView;
    private CapturedPhoto photoInfo;
    private String photoName;
    /**
     * Routes the back, details and delete header buttons by view id; back reports that nothing was
     * deleted.
     */
    private ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            int id = v.getId();
            if (id == R.id.yhswphoto_activity_backs) {
                finishWithResult(false);

            } else if (id == R.id.yhswheaddetails) {
                showDetails();
            } else if (id == R.id.yhswheaddelete) {
                confirmDelete();
            }
        }
    };

    /**
     * Reads only the image bounds, returning null for a null path; callers use outWidth and
     * outHeight.
     */
    public static BitmapFactory.Options readImageOptions(String imageFile) {
        if (imageFile == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        return options;
    }

    /**
     * The screen closes only when the delete succeeds; a failed delete shows a toast, and a file
     * that no longer exists leaves the screen open.
     */
    private void deleteFile() {
        File file = new File(photoInfo.getPath());
        if (file.exists()) {
            if (file.delete()) {
                finishWithResult(true);

            } else {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.img);

        // The arrows are hidden but still take up space, so the shared activity_picshow layout
        // keeps its positions.
        findViewById(R.id.up).setVisibility(View.INVISIBLE);
        findViewById(R.id.down).setVisibility(View.INVISIBLE);

        // 退出
        View exitBtn = findViewById(R.id.yhswphoto_activity_backs);
        exitBtn.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.yhswheadtitle);
        titleView.setText("照片浏览");
        // 详细信息
        findViewById(R.id.yhswheaddetails).setOnClickListener(clickListener);
        // 删除
        findViewById(R.id.yhswheaddelete).setOnClickListener(clickListener);

    }

    private void finishWithResult(boolean deleted) {
        Intent intent = new Intent();
        intent.putExtra("isdelete", deleted);
        // Both the back path and the delete path pass the same result code; only the isdelete
        // extra tells them apart.
        setResult(0x0111, intent);
        finish();
    }

    /**
     * Reads the photo from the intent, derives the display name and loads the drawable; a runtime
     * failure or running out of memory shows a toast and leaves the view empty.
     */
    private void loadPhoto() {
        try {
            Intent intent = getIntent();
            photoInfo = (CapturedPhoto) intent.getSerializableExtra("lastphoto");
            String path = photoInfo.getPath();
            if (path != null && path.contains(".")) {
                // Takes the text between the last slash and the last dot, so /dir/img_01.jpg gives
                // img_01; a dot before the last slash makes substring throw, which the catch below
                // turns into a toast.
                photoName = path.substring(path.lastIndexOf("/") + 1, path
                        .lastIndexOf("."));
            } else {
                photoName = "";
            }
            imageView.setImageDrawable(Drawable.createFromPath(photoInfo.getPath()));
        } catch (RuntimeException | OutOfMemoryError e) {
            Toast.makeText(this, "抱歉，加载照片失败，请重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the list viewer's version, no colon is added to the label.
     */
    private void setDetailRow(View ll, int resourceId, String key, String value) {
        ViewGroup recordDetialName = (ViewGroup) ll.findViewById(resourceId);
        ((TextView) recordDetialName.getChildAt(0)).setText(key);
        ((TextView) recordDetialName.getChildAt(1)).setText(value);
    }

    private void showDetails() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.takephoto_detail_layout, null);

        setDetailRow(view, R.id.takephoto_detail_name, "文件名", photoName);
        setDetailRow(view, R.id.takephoto_detail_path, "路径", photoInfo.getPath());
        // The first two coordinate values are shown as plain strings without rounding.
        setDetailRow(view, R.id.takephoto_detail_coorx, "X坐标", photoInfo.getCoordinates()[0] + "");
        setDetailRow(view, R.id.takephoto_detail_coory, "Y坐标", photoInfo.getCoordinates()[1] + "");

        // Uppercase HH is the 24-hour field; a time that does not parse is shown as the raw string
        // by the catch below.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date;
        try {
            date = sDateFormat.parse(photoInfo.getTime());
            sDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            setDetailRow(view, R.id.takephoto_detail_datetime, "文件修改时间",
                    sDateFormat.format(date));
        } catch (Exception e) {
            setDetailRow(view, R.id.takephoto_detail_datetime, "文件修改时间",
                    photoInfo.getTime());
        }

        // Resolution comes from a bounds-only decode of the file path.
        BitmapFactory.Options op = readImageOptions(photoInfo.getPath());
        setDetailRow(view, R.id.takephoto_detail_resolution, "分辨率", op.outWidth
                + "x" + op.outHeight);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.extra_direction);
        ll.setVisibility(View.VISIBLE);
        TextView tv = new TextView(context);
        tv.setText("111111111111");
        ll.addView(tv);

        tv = new TextView(context);
        tv.setText("222222222222222");
        ll.addView(tv);
        DialogUtils.showCustomView(this, "详情", view);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        setContentView(R.layout.activity_picshow);
        // initViews runs before loadPhoto because loadPhoto writes into imageView.
        initViews();
        context = this;
        loadPhoto();
    }

    @Override
    public void onBackPressed() {
        // The result is set and the activity finished before the default back handling runs.
        finishWithResult(false);
        super.onBackPressed();
    }

    /**
     * Only the dialog_sure button deletes; the dialog is dismissed afterwards whichever button was
     * pressed.
     */
    private void confirmDelete() {
        DialogUtils.showTypedDialog(this, "删除", "是否删除照片？", false,
                new DialogUtils.ClickHandler() {
                    @Override
                    public void onHandle(View view, Dialog dialog) throws Exception {
                        if (view.getId() == R.id.dialog_sure) {
                            deleteFile();
                        }
                        dialog.dismiss();
                    }
                });
    }
}
