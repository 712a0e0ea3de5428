/*
 * Full-screen viewer for a list of photo items passed in the launching intent, opened at the index
 * held in a GridDimens.ItemTag. The up and down buttons move that index to the nearest earlier or
 * later entry that is an AttachmentItem and has not been deleted. Each photo is decoded sampled
 * down to the image view's measured size, and the first decode waits for the first global layout.
 * Deleting removes the file, marks the matching record through AdjunctManager2 and adds the index
 * to a skip list that later navigation honours. On exit the skipped indexes and deleted items are
 * sent in a broadcast; the static detail-view builders can also be called from other screens.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import adjunct.AdjunctRecord;
import app.adjunct.CameraUtil;
import app.adjunct.ExifReader;
import app.adjunct.PhotoConfig;
import com.calvira.dradavo.error.SafeTask;
import app.dialog.DialogUtils;
import model.AttachmentItem;
import model.PhotoItem;
import app.gallery2.GridDimens;
import app.image.ImageCache;
import app.image.ImageFetcher;
import app.callback.ViewClickHandler;
import camera.watermark.WatermarkDrawer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * 显示点击后的图片大图
 */
public class MPhotoShowActivity extends CameraBaseActivity {
    //点击按钮后的等待时间
    public static long WAITING_TIME = 600;

    // 照片列表
    private ArrayList<PhotoItem> items = new ArrayList<>();
    /**
     * Item being displayed; after each successful navigation it equals
     * items.get(photoPosition.time).
     */
    private PhotoItem currentItem;
    /**
     * Its time field is used as the index into items of the displayed photo, and navigation
     * overwrites it in place.
     */
    private GridDimens.ItemTag photoPosition;//相片的位置
    private ImageView imageView;
    private TextView titleView;
    private View upButton;
    private View downButton;
    private Context context;

    /**
     * Created with a disk-backed image cache in onInit and closed in cleanup.
     */
    private ImageFetcher imagePicker;
    // 视图宽高
    public int viewWidth;
    /**
     * Measured size of the image view, filled in on first layout; displayPhoto divides the bitmap
     * bounds by these values.
     */
    public int viewHeight;
    /**
     * Indexes into items of photos deleted here; both navigation loops skip them, and the exit
     * broadcast returns them under feature_photo_list.
     */
    private ArrayList<Integer> skippedPositions;//跳过的位置
    /**
     * Items deleted in this session, returned as delete_adjunct_list in the exit broadcast.
     */
    private ArrayList<PhotoItem> deletedAdjunctIds;//删除的附件ID
    /**
     * Makes the global layout callback measure and decode only once.
     */
    private boolean firstLayout = true;
    private AdjunctManager2 photoManager;

    /**
     * Dispatches by view id; the arrow buttons first lock both arrows briefly, then show a toast
     * when no further attachment exists in that direction.
     */
    ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.up) {
                disableClicksTemporarily();
                if (!showPreviousPhoto()) {
                    Toast.makeText(context, "当前为第一张附件", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.down) {
                disableClicksTemporarily();
                if (!showNextPhoto()) {
                    Toast.makeText(context, "当前为最后一张附件", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.yhswphoto_activity_backs) {
                finishWithResult();

            } else if (id == R.id.yhswheaddetails) {
                showDetails();
            } else if (id == R.id.yhswheaddelete) {
                confirmDelete();
            }
        }
    };

    /**
     * Decodes currentItem's file in two passes, a bounds-only read and then a sampled decode, and
     * sizes the image view to fit the view box while keeping the aspect ratio. Example: a
     * 4000x3000 file in a 1000x1500 box gives scaleW 4.0 and scaleH 2.0, so the sample size is 4
     * and the view is set to 1000 by 3000/(4000/1000) = 750.
     */
    private void displayPhoto() {
        String locateUrl = currentItem.getPath();

        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(locateUrl, options);

        float scaleW = 1f * options.outWidth / viewWidth;
        float scaleH = 1f * options.outHeight / viewHeight;

        // Uses the larger ratio so the decoded bitmap is no bigger than needed on either side;
        // when both ratios are below 1 the cast gives 0, which BitmapFactory treats as 1.
        options.inSampleSize = (int) Math.max(scaleW, scaleH);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(locateUrl, options);

        // 设置展示大小
        int displayW = 0;
        int displayH = 0;
        // The side whose ratio is larger fills the view exactly and the other side is scaled by
        // the same factor, so the photo is never stretched.
        if (scaleW > scaleH) {
            displayW = viewWidth;
            displayH = (int) (options.outHeight / (1f * options.outWidth / displayW));
        } else {
            displayW = (int) (options.outWidth / (1f * options.outHeight / viewHeight));
            displayH = viewHeight;
        }

        // The cast relies on the image view sitting inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        layoutParams.width = displayW;
        layoutParams.height = displayH;
        imageView.setLayoutParams(layoutParams);

        // 显示图片
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Only RuntimeException is caught; an OutOfMemoryError from decoding still propagates.
     */
    private void displayPhotoSafely() {
        try {
            displayPhoto();
        } catch (RuntimeException e) {
            Toast.makeText(this, "抱歉，加载照片失败，请重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 设置文本
     *
     * @param ll         文本父布局
     * @param resourceId 行布局的id
     * @param key        ‘:’的左边
     * @param value      ‘:’的右边
     */
    private static void setDetailRow(View ll, int resourceId, String key, String value) {
        // Each detail row is a ViewGroup whose child 0 is the label TextView and child 1 the value
        // TextView; a colon is appended to the label.
        ViewGroup recordDetialName = (ViewGroup) ll.findViewById(resourceId);
        ((TextView) recordDetialName.getChildAt(0)).setText(key + ":");
        ((TextView) recordDetialName.getChildAt(1)).setText(value);
    }

    /**
     * 显示当前照片的详情
     */
    private void showDetails() {
        // With no items there is no current photo to describe.
        if (items.isEmpty()) {
            return;
        }
        DialogUtils.showCustomView(this, "详情", buildItemDetailView(context, currentItem));
    }

    /**
     * 暂时关闭按钮
     */
    private void disableClicksTemporarily() {
        // Both arrows are locked together so a quick second tap cannot start another decode and
        // navigation before the first one finishes.
        upButton.setClickable(false);
        downButton.setClickable(false);

        // The task is posted to upButton's message queue and unlocks both arrows after
        // WAITING_TIME milliseconds.
        upButton.postDelayed(new SafeTask(this) {
            @Override
            public void execute() {
                upButton.setClickable(true);
                downButton.setClickable(true);
            }
        }, WAITING_TIME);
    }

    /**
     * 根据附件记录及其照片文件中的附加信息构建详情视图
     */
    public static View buildFileDetailView(Context context, Adjunct record, String workspaceDir) {
        // Fills name and path from the record, then reads the metadata block stored at the end of
        // the photo file under workspaceDir. Any exception stops filling at that point, and the
        // view is returned with the rows set so far.
        View view = LayoutInflater.from(context).inflate(
                R.layout.takephoto_detail_layout, null);

        setDetailRow(view, R.id.takephoto_detail_name, "文件名", record.getName());
        setDetailRow(view, R.id.takephoto_detail_path, "路径", record.getPath());

        try {
            // Fewer than 54 trailing bytes is treated as a missing metadata block; the throw goes
            // to the catch at the end, so only name and path are shown.
            byte[] bb = CameraUtil.readTrailingBytes(workspaceDir + "/" + record.getName());
            if (bb == null || bb.length < 54) {
                throw new Exception("照片附加信息结构不正确");
            }
            // The custom info from the EXIF data is parsed as JSON into a key-to-value map.
            HashMap<String, String> waterMaps = WatermarkDrawer.parseJsonToMap(ExifReader.parse(bb).getCustomInfo());
            // Without a Version key the fixed rows come from the record and every map entry is
            // added as a raw key and value row.
            if (!waterMaps.containsKey("Version")) {
                DecimalFormat coordFormat = new DecimalFormat("0.0000000");
                double adjCoordxD = Double.parseDouble(record.getCoorX());
                // A coordinate of exactly 0 is shown as 未知; other values get seven decimals, so
                // 120.5 becomes 120.5000000.
                String adjXCoord = adjCoordxD == 0 ? "未知" : coordFormat.format(adjCoordxD);
                setDetailRow(view, R.id.takephoto_detail_coorx, "X坐标", adjXCoord);

                double adjCoordyD = Double.parseDouble(record.getCoorY());
                String adjYCoord = adjCoordyD == 0 ? "未知" : coordFormat.format(adjCoordyD);
                setDetailRow(view, R.id.takephoto_detail_coory, "Y坐标", adjYCoord);

                // The record's modify time is a yyyyMMddHHmmss string; if it fails to parse,
                // parseDateToMillis returns the current time and that is shown.
                long milli = parseDateToMillis(record.getModifyTime(), "yyyyMMddHHmmss");//修改时间
                String adjDate = formatTimestamp(milli);
                setDetailRow(view, R.id.takephoto_detail_datetime, "文件修改时间", adjDate);

                String adjResolution = getResolution(workspaceDir + "/" + record.getName());
                setDetailRow(view, R.id.takephoto_detail_resolution, "分辨率", adjResolution);

                LinearLayout ll = (LinearLayout) view.findViewById(R.id.extra_direction);
                ll.setVisibility(View.VISIBLE);
                // Each entry gets its own inflated row with 30 px top and bottom padding.
                for (String key : waterMaps.keySet()) {
                    ViewGroup recordDetail = (ViewGroup) View
                            .inflate(context, R.layout.takephoto_detail_item, null);
                    ((TextView) recordDetail.getChildAt(0)).setText(key + ":");
                    ((TextView) recordDetail.getChildAt(1)).setText(waterMaps.get(key));
                    recordDetail.setPadding(0, 30, 0, 30);//上下留白
                    ll.addView(recordDetail);
                }
            } else {
                String version = waterMaps.get("Version");
                // Only version 1 is handled; any other Version value leaves the inflated layout as
                // it is apart from name and path.
                if (version.equalsIgnoreCase("1")) {
                    view.findViewById(R.id.takephoto_detail_coorx).setVisibility(View.GONE);
                    view.findViewById(R.id.takephoto_detail_coory).setVisibility(View.GONE);
                    view.findViewById(R.id.takephoto_detail_datetime).setVisibility(View.GONE);
                    view.findViewById(R.id.takephoto_detail_resolution).setVisibility(View.GONE);

                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.extra_direction);
                    ll.setVisibility(View.VISIBLE);
                    // keySet is a live view of the map, so removing Version on the next line also
                    // removes it from this loop.
                    Set<String> keys = waterMaps.keySet();
                    waterMaps.remove("Version");
                    for (String key : keys) {
                        ViewGroup recordDetail = (ViewGroup) View
                                .inflate(context, R.layout.takephoto_detail_item, null);
                        ((TextView) recordDetail.getChildAt(0)).setText(WatermarkDrawer.getInstance().getExifDefaultValue(key, version) + ":");
                        if (key.equalsIgnoreCase("Time")) {
                            // Version 1 stores Time as a yyyy年MM月dd日 string; it is shown as
                            // yyyy-MM-dd, and a string that does not parse shows today's date.
                            long milli = parseDateToMillis(waterMaps.get(key), "yyyy年MM月dd日");
                            Date d = new Date(milli);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                ((TextView) recordDetail.getChildAt(1)).setText(format.format(d));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ((TextView) recordDetail.getChildAt(1)).setText("未知时间");
                            }
                        } else if (key.equalsIgnoreCase("Longitude") || key.equalsIgnoreCase("Latitude")) {
                            String value = waterMaps.get(key);
                            // An empty coordinate leaves the value text as inflated; other values
                            // are parsed as doubles and shown with seven decimals.
                            if (!TextUtils.isEmpty(value)) {
                                DecimalFormat coordFormat = new DecimalFormat("0.0000000");
                                double s = Double.parseDouble(value);
                                ((TextView) recordDetail.getChildAt(1)).setText(coordFormat.format(s));
                            }
                        } else {
                            ((TextView) recordDetail.getChildAt(1)).setText(waterMaps.get(key));
                        }
                        recordDetail.setPadding(0, 30, 0, 30);//上下留白
                        ll.addView(recordDetail);
                    }
                }
            }
        } catch (Exception e) {
            // Covers the short-metadata throw as well as parse and lookup failures; the partly
            // filled view is still returned.
            e.printStackTrace();
        }
        return view;
    }

    //根据PhotoItem构建详情视图
    public static View buildItemDetailView(Context context, PhotoItem photoItem) {
        // Same layout as buildFileDetailView, but the data comes from the PhotoItem itself: its
        // extra-info map, coordinates, time and file path.
        View view = LayoutInflater.from(context).inflate(
                R.layout.takephoto_detail_layout, null);
        setDetailRow(view, R.id.takephoto_detail_name, "文件名", photoItem.getName());
        setDetailRow(view, R.id.takephoto_detail_path, "路径", photoItem.getPath());
        HashMap<String, String> photoMap = photoItem.getExtraInfo();
        // A null map or one without Version takes the fixed-row branch below; a Version other than
        // 1 fills only name and path.
        if (photoMap != null && photoMap.containsKey("Version")) {
            String version = photoMap.get("Version");
            if (version.equalsIgnoreCase("1")) {
                view.findViewById(R.id.takephoto_detail_coorx).setVisibility(View.GONE);
                view.findViewById(R.id.takephoto_detail_coory).setVisibility(View.GONE);
                view.findViewById(R.id.takephoto_detail_datetime).setVisibility(View.GONE);
                view.findViewById(R.id.takephoto_detail_resolution).setVisibility(View.GONE);

                LinearLayout ll = (LinearLayout) view.findViewById(R.id.extra_direction);
                ll.setVisibility(View.VISIBLE);
                HashMap<String, String> shownMap = new HashMap<>(photoMap);
                // Version is removed from a copy only, so the PhotoItem's own map keeps it for
                // later calls on the same item.
                shownMap.remove("Version");
                Set<String> keys = shownMap.keySet();
                for (String key : keys) {
                    ViewGroup recordDetail = (ViewGroup) View
                            .inflate(context, R.layout.takephoto_detail_item, null);
                    ((TextView) recordDetail.getChildAt(0)).setText(WatermarkDrawer.getInstance().getExifDefaultValue(key, version) + ":");
                    if (key.equalsIgnoreCase("Time")) {
                        // Here Time must be a decimal count of epoch milliseconds, which
                        // formatTimestamp shows as yyyy-MM-dd HH:mm:ss.
                        String time = formatTimestamp(Long.parseLong(photoMap.get(key)));
                        ((TextView) recordDetail.getChildAt(1)).setText(time);
                    } else {
                        ((TextView) recordDetail.getChildAt(1)).setText(photoMap.get(key));
                    }
                    recordDetail.setPadding(0, 30, 0, 30);//上下留白
                    ll.addView(recordDetail);
                }
            }
        } else {
            DecimalFormat coordFormat = new DecimalFormat("0.0000000");
            double adjCoordxD = photoItem.getCoorX();
            // Zero means no position was recorded and is shown as 未知; for example 30.25 is shown
            // as 30.2500000.
            String adjXCoord = adjCoordxD == 0 ? "未知" : coordFormat.format(adjCoordxD);
            setDetailRow(view, R.id.takephoto_detail_coorx, "X坐标", adjXCoord);
            double adjCoordyD = photoItem.getCoorY();
            String adjYCoord = adjCoordyD == 0 ? "未知" : coordFormat.format(adjCoordyD);
            setDetailRow(view, R.id.takephoto_detail_coory, "Y坐标", adjYCoord);
            long milli = photoItem.getTime();//修改时间
            String adjDate = formatTimestamp(milli);
            setDetailRow(view, R.id.takephoto_detail_datetime, "文件修改时间", adjDate);
            String adjResolution = getResolution(photoItem.getPath());
            setDetailRow(view, R.id.takephoto_detail_resolution, "分辨率", adjResolution);

            LinearLayout ll = (LinearLayout) view.findViewById(R.id.extra_direction);
            ll.setVisibility(View.VISIBLE);
            // Without a map, only the fixed rows are filled.
            if (photoMap != null) {
                for (String key : photoMap.keySet()) {
                    ViewGroup recordDetail = (ViewGroup) View
                            .inflate(context, R.layout.takephoto_detail_item, null);
                    ((TextView) recordDetail.getChildAt(0)).setText(key + ":");
                    ((TextView) recordDetail.getChildAt(1)).setText(photoMap.get(key));
                    recordDetail.setPadding(0, 30, 0, 30);//上下留白
                    ll.addView(recordDetail);
                }
            }
        }
        return view;
    }

    /**
     * 获取图片(照片/视频)分辨率
     *
     * @return 宽x高
     */
    public static String getResolution(String path) {
        // Returns width x height, for example 1920x1080, or null for a null path.
        if (path == null) {
            return null;
        }
        String a = "";
        // Only the .mp4 extension, in any letter case, is read as video; every other path is
        // decoded as an image.
        if (path.toLowerCase().endsWith(".mp4")) {//视频
            File file = new File(path);
            // A missing video file gives 0x0 instead of opening the retriever.
            if (!file.exists()) {
                return "0x0";
            }
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
            String length = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
            // length holds the video width and width holds the height, so the string is width x
            // height.
            a = length + "x" + width;
        } else {//图片
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            // A bounds-only decode; for an unreadable file BitmapFactory leaves outWidth and
            // outHeight at -1, giving -1x-1.
            BitmapFactory.decodeFile(path, option);
            int photoWidth = option.outWidth;
            int photoLength = option.outHeight;
            a = photoWidth + "x" + photoLength;
        }
        return a;
    }

    /**
     * 删除当前显示的照片
     */
    private void deleteCurrentPhoto() {
        // Guards against an empty list, where currentItem would be unset.
        if (items.isEmpty()) {
            return;
        }
        // The index and item are recorded before the file is removed, so navigation below already
        // skips this index.
        skippedPositions.add(photoPosition.time);
        deletedAdjunctIds.add(currentItem);

        File file = new File(currentItem.getPath());
        if (file.exists()) {
            // The return value of delete is not checked; the record update and navigation go ahead
            // either way.
            file.delete();
        }
        // Status 1 is set on the record keyed by the file's name only.
        AdjunctRecord record = new AdjunctRecord.AdjunctRecordBuilder().setStatus(1).setFileName(file.getName()).build();
        photoManager.updateRecord(record);
        // Prefers the previous remaining attachment, then the next one; if neither exists the
        // viewer shows a toast and closes. Otherwise the photo that is now current is displayed.
        if (items.size() == 0 || (!showPreviousPhoto() && !showNextPhoto())) {
            Toast.makeText(context, "无图片预览", Toast.LENGTH_SHORT).show();
            finishWithResult();
        } else {
            displayPhotoSafely();
        }
    }

    // 向后查找下一个未跳过的附件
    private boolean showNextPhoto() {
        // Returns false at the last index or when no later attachment remains; otherwise it moves
        // photoPosition.time and currentItem, then displays the photo and updates the title.
        int size = items.size();
        int current = photoPosition.time;
        if (current == size - 1) {
            return false;
        } else {
            PhotoItem nextItem = null;
            // Walks one index at a time, passing over skipped indexes and items that are not
            // AttachmentItem.
            while (current != size - 1) {
                current = current + 1;

                // A skipped index gives null, which fails the instanceof test, so deleted entries
                // are never chosen.
                PhotoItem i = skippedPositions.contains(current) ? null : items.get(current);

                if (i instanceof AttachmentItem) {
                    nextItem = i;
                    break;
                }
            }
            // If nothing qualifies, the position is left unchanged.
            if (nextItem != null) {
                currentItem = nextItem;
                photoPosition.time = current;
            } else {
                return false;
            }
            displayPhotoSafely();
            if (currentItem != null) {
                titleView.setText("附件浏览" + "(" + currentItem.getName() + ")");
            }
            return true;
        }
    }

    // 向前查找上一个未跳过的附件
    private boolean showPreviousPhoto() {
        // Mirror of showNextPhoto, walking down toward index 0 under the same skip and
        // AttachmentItem rules.
        int current = photoPosition.time;
        if (current == 0) {
            return false;
        } else {
            PhotoItem nextItem = null;
            while (current != 0) {
                current = current - 1;

                PhotoItem i = skippedPositions.contains(current) ? null : items.get(current);

                if (i instanceof AttachmentItem) {
                    nextItem = i;
                    break;
                }
            }
            if (nextItem != null) {
                currentItem = nextItem;
                photoPosition.time = current;
            } else {
                return false;
            }
            displayPhotoSafely();
            if (currentItem != null) {
                titleView.setText("照片浏览" + "(" + currentItem.getName() + ")");
            }
            return true;
        }
    }

    /**
     * 按指定格式将时间字符串解析为毫秒数，解析失败时返回当前时间
     */
    public static long parseDateToMillis(String time_str, String parttern) {
        // The formatter uses the default locale; when parsing fails the pre-set new Date() is
        // kept, so callers get the current time instead of an error.
        SimpleDateFormat sdf = new SimpleDateFormat(parttern);
        Date date = new Date();
        try {
            date = sdf.parse(time_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default locale, returning 未知日期 if
     * formatting throws.
     */
    private static String formatTimestamp(long time) {
        try {
            Date d = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return format.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "未知日期";
        }
    }

    /**
     * Binds the arrows and header buttons to the shared click listener and defers the first decode
     * until the image view has been measured.
     */
    private void initViews() {
        context = this;

        imageView = (ImageView) findViewById(R.id.img);

        upButton = findViewById(R.id.up);
        upButton.setOnClickListener(clickListener);
        downButton = findViewById(R.id.down);
        downButton.setOnClickListener(clickListener);

        // 退出
        View exitBtn = findViewById(R.id.yhswphoto_activity_backs);
        exitBtn.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.yhswheadtitle);
        titleView.setText("附件浏览");
        // 详细信息
        findViewById(R.id.yhswheaddetails).setOnClickListener(clickListener);

        findViewById(R.id.yhswheaddelete).setOnClickListener(clickListener);

        // 加载数据
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The view's size is 0 before layout; measuring here gives displayPhoto a real box
                // to divide by.
                if (firstLayout) {
                    viewWidth = imageView.getMeasuredWidth();
                    viewHeight = imageView.getMeasuredHeight();
                    displayPhotoSafely();

                    firstLayout = false;
                    // Removing the listener keeps later layout passes from decoding again.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void finishWithResult() {
        // Results go out as a broadcast with action groupListen instead of an activity result,
        // carrying both lists and the PHOTO_SHOW_BACK action code.
        Intent intent = new Intent("groupListen");
        Bundle bundle = new Bundle();
        bundle.putSerializable("feature_photo_list", skippedPositions);
        bundle.putSerializable("delete_adjunct_list", deletedAdjunctIds);
        bundle.putInt(PhotoConfig.ACTION_CODE, PhotoConfig.PHOTO_SHOW_BACK);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        setContentView(R.layout.activity_picshow);
        // Views must exist before getPhotoList, which sets the title text.
        initViews();

        skippedPositions = new ArrayList<>();
        deletedAdjunctIds = new ArrayList<>();
        photoManager = AdjunctManager2.getInstance();

        // If the intent carries no list, items stays empty and currentItem stays unset; the empty
        // checks in showDetails and deleteCurrentPhoto cover that case.
        items = getPhotoList();

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        // The memory cache is capped at a quarter of the app's available memory.
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of this app's
        // available memory

        imagePicker = new ImageFetcher(this, 100);
        imagePicker.setLoadingImage(R.drawable.image_grid_empty);
        imagePicker.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    @Override
    public void onBackPressed() {
        // The result is broadcast before the default back handling runs.
        finishWithResult();
        super.onBackPressed();
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<PhotoItem> getPhotoList() {
        ArrayList<PhotoItem> i = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                i = (ArrayList<PhotoItem>) extras.getSerializable("feature_photo_list");
                photoPosition = (GridDimens.ItemTag) extras.getSerializable(PhotoConfig.SHOW_PHOTO_POSITION);
            }
        }
        if (i == null) {
            i = new ArrayList<>();

        } else {

            // When a list is present, the SHOW_PHOTO_POSITION extra must also be present, since
            // its index selects the first photo.
            currentItem = i.get(photoPosition.time);
            if (currentItem != null) {
                titleView.setText("照片浏览" + "(" + currentItem.getName() + ")");
            }
        }
        return i;
    }

    private void confirmDelete() {
        // Only the dialog_sure button deletes; the dialog is dismissed on every click it handles.
        DialogUtils.showTypedDialog(this, "删除", "是否删除照片？", false,
                new DialogUtils.ClickHandler() {
                    @Override
                    public void onHandle(View view, Dialog dialog) {
                        if (view.getId() == R.id.dialog_sure) {
                            deleteCurrentPhoto();
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void cleanup() {
        // Closes the cache that onInit attached to imagePicker.
        imagePicker.closeCache();
    }
}
