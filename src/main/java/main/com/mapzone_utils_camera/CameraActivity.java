/*
 * Activity that shows a camera view, lets the user pick a photo type, and saves each captured
 * photo or video together with location data, a type binding and a record. onInit wires the camera
 * view to cameraListener, and handleResume resumes the camera and reloads the types, either
 * opening a picker or choosing the only type. A picture goes to LocationRecordFactory when a
 * project image record exists; otherwise savePhoto names the file, binds the type through an
 * uploader, saves the processed image, inserts a record and notifies listeners. The methods share
 * location, pictureInfo, selectedType, photoTypes and finishOnSave, and location is cleared after
 * each picture so the next capture fetches a fresh one.
 */
package main.com.mapzone_utils_camera;

import app.callback.ResultHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.photo.PhotoSaver;
import app.photo.PhotoUtils;

import app.util.AppConfig;
import app.util.AsyncLog;
import app.util.ListUtils;

import app.dialog.DialogUtils;

import app.db.ConfigKeys;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;

import camera.watermark.WatermarkDrawer;

import camera.CameraConfig;

import model.PhotoItem;

import location.LocationRecordFactory;

import listener.PhotoListenerRegistry;

import model.DbUploader;
import model.ImageRecord;
import model.PhotoType;

import bean.AdjunctDataBean;
import adjunct.DataRowReader;
import camera.LocationProvider;

import account.AccountManager;
import manager.ProjectManager;

import ad.AdManager;

import com.lorvetec.camera.view.MzCameraView;
import com.lorvetec_utils_camera.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 拍照
 */
public class CameraActivity extends CameraBaseActivity {
    public static final String TAG = "CameraActivity";

    /**
     * Static hook checked first by loadPhotoTypes; a non-empty list from it replaces every other
     * source and also skips the reset of typesInvalid.
     */
    public static PhotoTypeProvider beforeGetPhotoTypeListener;
    public static final String INTENT_KEY_RECORD_INFO = "record_info";

    public static final int TAKE_MODE_CONTINUOUS = 0;
    public static final int TAKE_MODE_SINGEL = 1;

    public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";

    public static final int BMP_JPEG_REFERENCE_VALUE = 100;

    public static final String RETURN_RESULT_ACTION = "com.lorvetec.utils.camera";
    public static final String RETURN_SAVE_PHOTOS = "photos";
    public static final String RETURN_SAVE_ADJUNCTS = "adjuncts";

    private TextView customNameView;
    private TextView titleView;
    private PhotoType selectedType;
    private boolean dbPhotoType;
    /**
     * 拍照控件
     */
    private MzCameraView cameraView;
    public Location location;
    private String pictureInfo;

    private ImageRecord projectConfig;

    private final int requestCode = 11;

    /**
     * Compared in loadTypesFromConfig with a field's control type after it is lowercased, so a
     * field qualifies only if its control type equals this text ignoring case.
     */
    private String fileType = "fsimgfile";

    private List<PhotoType> photoTypes = new ArrayList<>();

    private WatermarkDrawer overlayManager;

    /**
     * Set by loadTypesFromConfig when configured fields fail validation; refreshPhotoTypes then
     * selects no type, leaving the error dialog, whose button finishes the activity, as the way
     * out.
     */
    private boolean typesInvalid = false;

    /**
     * Replaced by the result of AccountManager.onPhotoSaved after each saved photo; starting true
     * means a camera error before any save closes the screen.
     */
    private boolean finishOnSave = true;

    private MzCameraView.CameraListener cameraListener = new MzCameraView.CameraListener() {

        @Override
        public String getSavePath() {
            // Location and picture info are refreshed before the path is built; the path is the
            // prefix from getFilePrefix followed by getVideoFileName.
            updateLocationInfo();
            return getFilePrefix() + getVideoFileName();
        }

        @Override
        public boolean onPictureData(byte[] data) {
            // location can be null here because it is cleared after every picture, so it is
            // fetched again.
            if (location == null) {
                location = getLocation();
            }
            // With a project image record the decoded bitmap is handed to
            // LocationRecordFactory.attachBitmap and savePhoto is not run at all.
            if (projectConfig != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                LocationRecordFactory.attachBitmap(projectConfig, bitmap, location,
                        new ResultHandler<String>() {

                            @Override
                            protected void onResult(int code, String msg, String path)
                                    throws Exception {

                            }

                        });
            } else {
                savePhoto(data);
            }
            // Clearing the location makes the next capture fetch a new one through
            // updateLocationInfo or the null check above.
            location = null;
            return false;
        }

        // Shared by getSavePath and onPreviewStart; pictureInfo is reloaded from the
        // takePictureInfo setting, empty when absent.
        private void updateLocationInfo() {

            location = getLocation();
            pictureInfo = AppConfig.getInstance().getStringOrEmpty("takePictureInfo");

        }

        @Override
        public void onCameraError() {
            if (finishOnSave) {
                finish();
            }
        }

        @Override
        public void onPreviewStart() {
            updateLocationInfo();
        }

        @Override
        public void onVideoRecorded(String videoName) {
            try {
                if (location == null) {
                    location = getLocation();
                }
                AsyncLog.logDebug("拍照 保存视频：" + videoName);
                // The merged JSON replaces pictureInfo, and it stays that way until
                // updateLocationInfo reloads the setting.
                pictureInfo = PhotoUtils.buildLocationJson(pictureInfo, location);

                // Default type id used when no type was chosen; savePhoto uses the same default.
                String typeId = "MZGUID";
                if (selectedType != null) {
                    typeId = selectedType.getId();
                }
                String url = getSaveName();
                DataRowReader uploader = getUploader();
                // The type is bound only when types exist and an uploader could be built;
                // otherwise the file is saved without a binding.
                if (!ListUtils.isEmpty(photoTypes) && uploader != null) {
                    uploader.bindType(typeId, url);
                    uploader.commit();
                }
                PhotoUtils.savePhotoAndRecord(videoName, location, tableId, url, pictureInfo);
                // The last argument is 2 here and 1 in savePhoto, which tells listeners a video
                // was taken rather than a photo.
                PhotoListenerRegistry.getInstance().notifyTaken(videoName, location, tableId, url, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Lists the types by their toString text; a tap calls selectType, and touching outside the
     * dialog does not close it.
     */
    private void showTypeDialog() {
        if (ListUtils.isEmpty(photoTypes)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);// 自定义对话框
        builder.setTitle("自定义值");
        String[] items = toItemNames(photoTypes);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                selectType(photoTypes.get(position));
                dialog.dismiss();
            }
        });
        AlertDialog alterDialog = builder.create();
        alterDialog.setCanceledOnTouchOutside(false);
        alterDialog.show();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        AsyncLog.logDebug("进入拍照界面 onCreate");
        setContentView(R.layout.activity_camera);
        // Runs before anything below reads tableId, and loads projectConfig, which decides how
        // pictures are saved.
        initFromIntent();

        // Stays false when the table is missing; loadTypesFromConfig uses it to decide whether
        // field names are checked against the layer.
        dbPhotoType = false;
        FeatureLayer layer = DatabaseManager.getInstance().getTable(tableId);
        if (layer != null) {
            dbPhotoType = layer.getConfigKeys().useDbPhotoType();
        }

        cameraView = findViewById(R.id.jcameraview);
        cameraView.setContext(this);

        cameraView.setCameraListen(cameraListener);

        overlayManager = WatermarkDrawer.getInstance();
        overlayManager.setContext(this);

        customNameView = cameraView.findViewById(R.id.custom_name);
        titleView = cameraView.findViewById(R.id.title);
        // Tapping the title reopens the type picker, which does nothing when no types are loaded.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
    }

    @Override
    protected void handleStart() {
        startLocating(this);
    }

    @Override
    protected void handleStop() {
        stopLocating(this);
    }

    @Override
    protected void handlePause() {
        AsyncLog.logDebug("拍照界面 onPause");
        cameraView.pause();
    }

    @Override
    protected void handleResume() {
        AsyncLog.logDebug("拍照界面 onResume");
        cameraView.resume();
        // Types are reloaded on every resume, so the picker or the automatic choice happens again
        // each time the screen returns; titleView must already exist because selectType writes to
        // it.
        refreshPhotoTypes();
    }

    @Override
    protected void initFromIntent() {
        super.initFromIntent();
        projectConfig = ProjectManager.getInstance().getImageRecord();
    }

    @Override
    public void onBackPressed() {
        AsyncLog.logDebug("拍照过程 点击设备返回按钮");
        if (cameraView.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public interface PhotoTypeProvider {
        List<PhotoType> getPhotoTypes();
    }

    /**
     * videoName wins when set, otherwise the picture file name is used; for example a videoName of
     * clip gives clip.mp4.
     */
    public String getVideoFileName() {
        if (!TextUtils.isEmpty(videoName)) {
            return videoName + ".mp4";
        }
        return getPictureFileName() + ".mp4";
    }

    @Override
    protected void cleanup() {
        AsyncLog.logDebug("离开拍照界面 onDestroy");

    }

    /**
     * An adjunct from AdManager is preferred; a DbUploader is built from getPhotoInfo only when
     * tableId and pictureGuid are non-empty and a row is found, and null is returned otherwise,
     * which makes callers skip the type binding.
     */
    private DataRowReader getUploader() {
        // 上传照片相关
        DataRowReader adjunctBean = null;
        AdManager adManager = AccountManager.getInstance().getAdManager();

        if (adManager != null) {
            adjunctBean = adManager.createAdjunct(tableId, pictureGuid);
        }
        if (adjunctBean == null && !TextUtils.isEmpty(tableId) && !TextUtils.isEmpty(pictureGuid)) {
            DataRow photoInfo = getPhotoInfo();
            if (photoInfo != null) {
                adjunctBean = new DbUploader(tableId, photoInfo);
            }

        }
        return adjunctBean;
    }

    /**
     * Example: pictureGuid g1 with a type id t2 gives g1_t2; with no type or an empty type id the
     * result is just g1.
     */
    private String getSaveName() {
        String name = pictureGuid;
        if (selectedType == null) {
            return name;
        }
        if (TextUtils.isEmpty(selectedType.getId())) {
            return name;
        }
        return name + "_" + selectedType.getId();
    }

    /**
     * When an AdManager exists but returns an empty list, the result is empty and the layer
     * configuration is not consulted; the configuration is read only when there is no AdManager.
     */
    private List<PhotoType> loadPhotoTypes() {
        List<PhotoType> types = new ArrayList<>();
        if (beforeGetPhotoTypeListener != null) {
            List<PhotoType> listenTpyes = beforeGetPhotoTypeListener.getPhotoTypes();
            if (listenTpyes != null && listenTpyes.size() > 0) {
                return listenTpyes;
            }
        }
        typesInvalid = false;
        AdManager adManager = AccountManager.getInstance().getAdManager();

        if (adManager != null) {
            List<PhotoType> adManagerTypes = adManager.getPhotoTypes(tableId, pictureGuid);
            if (!ListUtils.isEmpty(adManagerTypes)) {
                types = adManagerTypes;
            }
        } else {
            types = loadTypesFromConfig();
        }
        return types;
    }

    /**
     * Uses toString, the same text shown in the title and put into the picture name.
     */
    private String[] toItemNames(List<PhotoType> photoTypes) {
        String[] items = new String[photoTypes.size()];
        for (int i = 0; i < photoTypes.size(); i++) {
            items[i] = photoTypes.get(i).toString();
        }
        return items;
    }

    /**
     * appendixCustomName is read as a JSON array of field names. If it is empty, an empty list is
     * returned, and with dbPhotoType a dialog whose button finishes the activity is shown as well.
     * With dbPhotoType each name must be a layer field whose control type matches fileType, and
     * the field alias becomes the label; without it the name is both label and id, so ["a","b"]
     * gives the types (a, a) and (b, b).
     */
    private List<PhotoType> loadTypesFromConfig() {
        List<PhotoType> photoTypes = new ArrayList<>();
        if (TextUtils.isEmpty(appendixCustomName)) {
            if (dbPhotoType) {
                DialogUtils.ClickHandler handler = new DialogUtils.ClickHandler() {
                    @Override
                    public void onHandle(View view, Dialog dialog) throws Exception {
                        finish();
                    }

                };
                DialogUtils.showTypedDialog(context,getResources().getString(R.string.app_name),
                        "高级配置不正确，在配置 '使用数据库照片类型' 值为true时，需要配置 '附件自定义值内容设置' 内容。", true, handler);
            }

            return photoTypes;
        }
        FeatureLayer layer = DatabaseManager.getInstance().getTable(tableId);
        if (layer == null) {
            return photoTypes;
        }
        List<String> unExistsFieldNames = new ArrayList<>();
        try {

            // Malformed JSON is caught below, and the types parsed before the error are kept.
            JSONArray array = new JSONArray(appendixCustomName);

            for (int i = 0; i < array.length(); i++) {
                String field = array.getString(i);
                if (TextUtils.isEmpty(field)) {
                    continue;
                }
                if (dbPhotoType) {

                    FieldDefinition fieldDefinition = layer.getField(field);
                    if (fieldDefinition == null || TextUtils.isEmpty(fieldDefinition.controlType)
                            || !fieldDefinition.controlType.toLowerCase().equals(fileType)) {
                        // Bad names are collected so that one dialog lists them all, joined by
                        // commas.
                        unExistsFieldNames.add(field);
                        continue;
                    }
                    photoTypes.add(new PhotoType(fieldDefinition.alias, field));
                } else {

                    photoTypes.add(new PhotoType(field, field));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!ListUtils.isEmpty(unExistsFieldNames)) {
            // Set before the dialog so that refreshPhotoTypes skips selection.
            typesInvalid = true;
            DialogUtils.ClickHandler handler = new DialogUtils.ClickHandler() {
                @Override
                public void onHandle(View view, Dialog dialog) throws Exception {
                    finish();
                }
            };
            DialogUtils.showTypedDialog(context,getResources().getString(R.string.app_name),
                    "高级配置中 '附件自定义值内容设置' 中的内容 " + ListUtils.join(unExistsFieldNames, ",") + " 存在错误，无法选择类型,请检查字段名称是否正确以及字段的s_controltype是否配置为FsImgFile后再进行拍照。", true, handler);
        }
        return photoTypes;
    }

    /**
     * videoDir wins when set; otherwise a value from AppConfig looked up with pictureGuid and
     * tableId is used.
     */
    private String getFilePrefix() {
        if (!TextUtils.isEmpty(videoDir)) {
            return videoDir;
        }
        return AppConfig.getInstance().getStringOr(pictureGuid, tableId);
    }

    /**
     * Returns null when tableId is empty or when neither AdManager nor the layer gives a
     * configuration; an AdManager configuration takes precedence over the layer's ConfigKeys, from
     * which size, quality, watermark and text styling are copied.
     */
    private CameraConfig buildPhotoConfig() {
        if (TextUtils.isEmpty(tableId)) {
            return null;
        }

        CameraConfig config = null;
        AdManager adManager = AccountManager.getInstance().getAdManager();

        if (adManager != null) {
            config = adManager.getCameraConfig(tableId, pictureGuid);
        }
        // fall back to the layer's own configuration
        if (config == null && DatabaseManager.getInstance().getTable(tableId) != null) {
            ConfigKeys keys = DatabaseManager.getInstance().getTable(tableId).getConfigKeys();
            if (keys != null) {
                config = new CameraConfig();
                config.setMaxWidth(keys.getMaxWidth());
                config.setMaxHeight(keys.getMaxHeight());
                config.setQuality(keys.getQuality());
                config.setWatermarkEnabled(keys.getWatermarkEnabled());
                config.setWatermarkContent(keys.getWatermarkContent());
                config.setWatermarkPosition(keys.getWatermarkPosition());
                config.setTextSize(keys.getTextSize());
                config.setTextColor(keys.getTextColor());
                config.setBgColor(keys.getBgColor());
            }
        }

        return config;
    }

    private void refreshPhotoTypes() {
        photoTypes = loadPhotoTypes();
        // No type is chosen when the list is empty or invalid; more than one type opens the
        // picker, and exactly one is selected with no dialog.
        if (ListUtils.isEmpty(photoTypes) || typesInvalid) {
            return;
        }
        if (photoTypes.size() > 1) {
            showTypeDialog();
        } else {
            selectType(photoTypes.get(0));
        }
    }

    private void selectType(PhotoType photoType) {
        selectedType = photoType;
        // The placeholder text in displayName is replaced by the type label, and initPhotoFile
        // runs after the new name is set.
        setPictureName(displayName.replace("自定义值", photoType.toString()));

        initPhotoFile();

        titleView.setText("拍照(" + selectedType + ")");
    }

    private void savePhoto(byte[] saveData) {
        try {
            if (saveData == null) {
                AsyncLog.logDebug("拍照 保存照片出错：data = null");
                return;
            }
            // The default name can be replaced by a non-empty name from AdManager.
            String fileName = getPictureFileName();
            AdManager adManager = AccountManager.getInstance().getAdManager();
            if (adManager != null) {
                String customName = adManager.getFileName(tableId, pictureGuid, fileName);
                if (!TextUtils.isEmpty(customName)) {
                    fileName = customName;
                }
            }
            // The path is pictureDir plus the name plus .jpg, and fileName is read back from
            // photoFile so that later steps use its form.
            photoFile = new PhotoItem(pictureDir + fileName + ".jpg");
            fileName = photoFile.getFileName();
            AsyncLog.logDebug("拍照保存照片：fileName " + fileName);
            // 上传照片相关
            String typeId = "MZGUID";
            if (selectedType != null) {
                typeId = selectedType.getId();
            }
            String url = getSaveName();
            // AccountManager receives the raw bytes before the image is processed and saved.
            AccountManager.getInstance().onPhotoCaptured(tableId, url, fileName, location, saveData);

            DataRowReader adjunctBean = getUploader();
            if (!ListUtils.isEmpty(photoTypes) && adjunctBean != null) {
                adjunctBean.bindType(typeId, url);
                adjunctBean.commit();
            }
            LocationProvider info = LocationRecordFactory.buildRecord(location, adjunctBean, pictureInfo);
            // This JSON is rebuilt from the setting and the current location, apart from
            // pictureInfo, which goes into the location record.
            String json = PhotoUtils.buildLocationJson(AppConfig.getInstance().getStringOrEmpty("takePictureInfo"), location);
            // buildPhotoConfig can pass null here when no configuration is found.
            PhotoSaver.saveProcessedPhoto(saveData, fileName, buildPhotoConfig(), adjunctBean, info, json);
            String date = WatermarkDrawer.DATE_FORMATER.format(new Date());
            // 保存记录
            WatermarkDrawer drawer = overlayManager;
            WatermarkDrawer.insertPhotoRecord(1, fileName, location, tableId, url, date, json,
                    drawer.callback);
            // The result decides whether a later camera error finishes the activity.
            finishOnSave = AccountManager.getInstance().onPhotoSaved(tableId, url, fileName, this, location);
            PhotoListenerRegistry.getInstance().notifyTaken(fileName, location, tableId, url, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
