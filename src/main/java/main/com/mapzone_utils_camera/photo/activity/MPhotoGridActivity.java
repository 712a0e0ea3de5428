/*
 * Shows a set of photos and attachments in one content area. It swaps between a grid fragment that
 * sorts by time or name and a list fragment that groups by time or by custom groups, and the user
 * picks the mode from a sort popup. onInit reads the intent extras, registers a broadcast receiver
 * and installs the default view. When a table name is passed, it also builds a static grouping
 * listener that maps each photo name to one of the table's ordered field names. The receiver
 * applies deletions sent with the group-listen action to the current fragment and to the cached
 * photo list, which loadPhotos hands out when present. cleanup releases the image fetcher,
 * unregisters the receiver and clears the static listener.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.adjunct.DialogSize;
import app.adjunct.PhotoConfig;
import app.callback.ViewClickHandler;
import app.db.DatabaseManager;
import app.db.TableSchema;
import app.gallery.SortPopup;
import app.image.ImageFetcher;
import app.settings.ElapsedTimer;

import com.lorvetec_utils_camera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.gallery2.GridDimens;
import model.PhotoItem;

import org.json.JSONArray;
import org.json.JSONException;

import account.AccountManager;
import ui.gallery.MediaFragmentBase;
import ui.gallery.PhotoGridFragment;
import ui.gallery.PhotoListFragment;
import ad.AdManager;

public class MPhotoGridActivity extends CameraBaseActivity {
    /**
     * Column count for grid fragments and the image fetcher, set to 6 or 4 by initSpanCount before
     * any fragment is created.
     */
    private int spanCount;

    /**
     * Set only by switchFragment; applySortOrder checks its type, and the receiver calls it
     * directly to remove and update items.
     */
    private MediaFragmentBase currentFragment;
    private String parentPath;
    private String tableName;
    private String mzguid;
    /**
     * Mutable static label read by initViews; it must equal one of the labels in applySortType's
     * switch, or no fragment is installed at startup.
     */
    public static String DEFAULT_SHOW_TYPE =    "按时间分组显示";

    /**
     * When true, the sort popup hides its custom-group option.
     */
    private boolean showLocalPhoto = false;

    public static boolean  IS_SHOW_SORT_BUTTON = true;

    public static final String INTENT_KEY_ADJUNCT_MZGUID = "mzguid";
    public static final String INTENT_KEY_ADJUNCT_TABLE_NAME = "tableName";


    /**
     * Created lazily by getGroupingController and released in cleanup.
     */
    private ImageFetcher groupingController;

    public static final int DELETE_PHOTO = 0x111;

    public static final String INTENT_KEY_GROUP_LISTEN = "groupListen";

    /**
     * Static, so any code can reach it without an instance; cleanup resets it to null.
     */
    public static GroupingListener groupingPhotoListen;
    /**
     * Cached list taken from the intent; when non-null, loadPhotos returns it instead of loading,
     * and the receiver removes deleted entries from it.
     */
    private ArrayList<PhotoItem> photoList = null;

    @Override
    protected void onInit(Bundle bundle) {
        super.onInit(bundle);

        showTranslucentHead();

        setContentView(R.layout.activity_photo_list);

        // Must run before initViews, because the default fragment needs spanCount and the table
        // check below needs tableName, both set there.
        notifyCreated();

        initViews();

        //数据库表分组配置
        if (!TextUtils.isEmpty(tableName)){
            final TableSchema field = DatabaseManager.getInstance().getTable(tableName).getTable();
            final String orderJson = field.getOrderJson();
            final boolean useAlias = field.isUseAlias();
            if (!TextUtils.isEmpty(orderJson)) {
                // Built only when the table defines an order JSON; otherwise the static listener
                // keeps its current value.
                groupingPhotoListen= new GroupingListener() {
                    @Override
                    public String getGroupName(PhotoItem item) {
                        // Returns the first field in order, alias-mapped when useAlias is set,
                        // that occurs anywhere in the name. An exact underscore token and a plain
                        // substring both lead to the same result. Example: for order
                        // ["height","tree"], the name "tree_height_01" gives "height", and so does
                        // "treeheight".
                        String name  = "";
                        try {
                            name = item.getName();
                            JSONArray order = new JSONArray(orderJson);
                            String groupField = "";
                            for (int i = 0; i < order.length(); i++) {
                                // A non-string element throws ClassCastException, which is caught
                                // below and gives null.
                                String fieldName = (String) order.get(i);
                                // The alias replaces the field name only when useAlias is set and
                                // the table knows the field; otherwise the raw name is matched.
                                fieldName = (useAlias && field.findField(fieldName)!=null) ? field.findField(fieldName).alias : fieldName;
                                if (name.contains("_")) {
                                    String[] names = name.split("_");
                                    boolean isSure = false;
                                    for (String s : names){
                                        if (s.equals(fieldName)){
                                            isSure = true;
                                            groupField = fieldName;
                                            break;
                                        }
                                    }
                                    if (isSure){
                                        break;
                                    } else if (!name.contains(fieldName)){
                                        continue;
                                    }
                                } else if (!name.contains(fieldName)){
                                    continue;
                                }
                                groupField = fieldName;
                                break;
                            }
                            // An empty order array or no match leaves groupField empty, so null is
                            // returned.
                            if (!TextUtils.isEmpty(groupField))
                                return groupField;
                        } catch (JSONException | ClassCastException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
            }
        }
    }

    private void notifyCreated() {
        // Runs first so the span count is fixed before any fragment or fetcher reads it.
        this.initSpanCount();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Missing string extras default to "", which the TextUtils.isEmpty checks treat as absent.
        parentPath = bundle.getString(PhotoConfig.SHOW_PHOTO_PARENTPATH, "");
        tableName = bundle.getString(INTENT_KEY_ADJUNCT_TABLE_NAME, "");
        mzguid = bundle.getString(INTENT_KEY_ADJUNCT_MZGUID, "");
        showLocalPhoto = bundle.getBoolean(PhotoConfig.SHOW_LOCAL_PHOTO_PARENTPATH, false);
        // Null when the extra is absent, which makes loadPhotos load from storage.
        photoList = (ArrayList<PhotoItem>) bundle.getSerializable("feature_photo_list");

        // Paired with unregisterReceiver in cleanup.
        registerPhotoReceiver();
    }

    @Override
    protected void cleanup() {
        // The fetcher exists only if getGroupingController was called, hence the null check.
        if (this.groupingController != null)
            this.groupingController.release();
        // 注销广播接收器
        unregisterReceiver(photoReceiver);
        groupingPhotoListen = null;
    }

    public ImageFetcher getGroupingController() {
        if (groupingController == null) {
            // Uses the spanCount in effect at the first call.
            groupingController = AdjunctUtils.createPhotoGrid(this, spanCount);
        }
        return groupingController;
    }

    /**
     * Extends Serializable, so an implementation can be put into a Bundle or Intent.
     */
    public interface GroupingListener extends Serializable {
        String getGroupName(PhotoItem item);
    }

    private void initSpanCount(){
        // A counter value of 2 gives 6 columns; any other value gives 4.
        if (ElapsedTimer.getCounter()==2){
            spanCount = 6;
        }
        else {
            spanCount = 4;
        }
        // Writes the override only while it is -1, so an existing override is kept.
        if (DialogSize.getSizeOverride()==-1)
            DialogSize.setSizeOverride(spanCount);
    }

    private void initViews(){
        findViewById(R.id.photo_activity_back).setOnClickListener(toolbarClickListener);
        // The sort button is shown and wired only when the static flag is set; otherwise it keeps
        // its layout visibility.
        if (IS_SHOW_SORT_BUTTON) {
            View viewById = findViewById(R.id.im_sort_camera_photo);
            viewById.setVisibility(View.VISIBLE);
            viewById.setOnClickListener(toolbarClickListener);
        }

        applySortType(DEFAULT_SHOW_TYPE);//默认按时间分组显示
    }

    private void registerPhotoReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_KEY_GROUP_LISTEN);
        // From API 33 on, the receiver is registered as not exported, so other apps cannot deliver
        // to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(photoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(photoReceiver, intentFilter);
        }
    }

    private void applySortType(String selectType){

        // The four sort labels map to sort modes 0 to 3 in the grid fragment; the two grouping
        // labels build a new list fragment each time; unknown labels do nothing.
        switch (selectType) {
            case "按时间升序":
            { applySortOrder(0); }
            break;
            case "按时间降序":
            { applySortOrder(1); }
            break;
            case "按名称升序":
            { applySortOrder(2); }
            break;
            case "按名称降序":
            { applySortOrder(3); }
            break;
            case "按时间分组显示":
            {
                PhotoListFragment photoListFragment = new PhotoListFragment();
                photoListFragment.setGroupMode(false);
                switchFragment(photoListFragment);
            }
            break;
            case "自定义分组显示":
            {
                PhotoListFragment photoListFragment = new PhotoListFragment();
                photoListFragment.setGroupMode(true);
                switchFragment(photoListFragment);
            }
            default:
                break;
        }
    }

    private void applySortOrder(int sortOrder){
        // An existing grid fragment is reused and only its sort mode changes, so switching between
        // sorts does not rebuild the grid.
        if (currentFragment == null || !(currentFragment instanceof PhotoGridFragment)) {
            PhotoGridFragment client = new PhotoGridFragment();
            client.setSortMode(sortOrder);
            client.setColumns(spanCount);
            switchFragment(client);
        }else {
            ((PhotoGridFragment) currentFragment).setSortMode(sortOrder);
        }
    }

    private void switchFragment(MediaFragmentBase fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content_photo_grid_activity, fragment)
                .commitAllowingStateLoss();
        currentFragment = fragment;
    }
    private void showSortDialog(){
        // Each popup row id is turned back into a label so that all changes go through
        // applySortType.
        SortPopup.OnSortSelectedListener listener = new SortPopup.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int id) {
                if (id == R.id.ll_show_photo_group) {//按时间分组显示
                    applySortType("按时间分组显示");
                } else if (id == R.id.ll_show_photo_group_custom){//自定义分组显示
                    applySortType("自定义分组显示");
                }else if (id == R.id.above_for_time){//按时间  升序
                    applySortType("按时间升序");
                } else if (id == R.id.behind_for_time){//按时间 降序
                    applySortType("按时间降序");
                } else if (id == R.id.above_for_name){//按名称  升序
                    applySortType("按名称升序");
                } else if (id == R.id.behind_for_name){//按名称 降序
                    applySortType("按名称降序");
                }
            }
        };

        SortPopup sortPopup = new SortPopup(listener);
        // Custom grouping is hidden for local photos.
        sortPopup.setHideCustomGroup(showLocalPhoto);
        sortPopup.showPopup(this);
    }


    private ViewClickHandler toolbarClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            if (view.getId() == R.id.photo_activity_back) {
                finish();
            }else if (view.getId() == R.id.im_sort_camera_photo){//显示排序相关信息
                showSortDialog();
            }
        }
    };

    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without ACTION_CODE yields -1.
            int actionCode = intent.getIntExtra(PhotoConfig.ACTION_CODE, -1);
            if (PhotoConfig.PHOTO_SHOW_BACK == actionCode){
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                // Deleted positions arrive as Integers under the same key the intent uses for the
                // photo list; each one is wrapped in an ItemTag's time field.
                List<Integer> listPosition = (ArrayList<Integer>) bundle.getSerializable("feature_photo_list");
                if (listPosition == null || listPosition.isEmpty()) return;
                List<GridDimens.ItemTag> listFeature = new ArrayList<>();
                for (Integer position : listPosition){
                    GridDimens.ItemTag tag = new GridDimens.ItemTag();
                    tag.time = position;
                    listFeature.add(tag);
                }
                ArrayList<PhotoItem>  deleteList= (ArrayList<PhotoItem>) bundle.getSerializable("delete_adjunct_list");
                // Removes the deleted items first, then passes the position tags.
                currentFragment.removeItems(deleteList);
                currentFragment.updateItems(listFeature);
                if (photoList!=null){
                    // 每删除一项，后面的位置前移一位
                    int temPosition = 0;
                    for (GridDimens.ItemTag tag : listFeature){
                        // Positions must ascend; each earlier removal shifts later items down by
                        // one. Example: for positions [2,5], index 2 is removed, then index 5-1=4.
                        int index = tag.time - temPosition;
                        if (index >= 0 && index < photoList.size()) {
                            photoList.remove(index);
                        }
                        temPosition++;
                    }
                }
            }else if (PhotoConfig.VIDEO_SHOW_BACK ==actionCode){
                // -1 means no id was sent, and nothing is removed.
                int id=intent.getIntExtra(PhotoConfig.REMOVE_ADJUNCT_ID,-1);
                if (id!=-1){
                    currentFragment.removeItem(id);
                    if (photoList!=null){
                        // Scans from the end and removes only the last item with that id.
                        for (int i=photoList.size()-1;i>=0;i--){
                            if (photoList.get(i).getId() == id){
                                photoList.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };


    public void loadPhotos(final AdjunctUtils.AdjunctsCallback callback) {
        AdManager adManager = AccountManager.getInstance().getAdManager();

        // A missing ad manager counts as failure; when tryAdLoad returns true, this method takes
        // no further action, and the callback has been passed to it.
        boolean adLoadSuccess = adManager != null ? adManager.tryAdLoad(context,tableName,mzguid,callback) : false;
        if (!adLoadSuccess) {
            // With no cached list, loading runs asynchronously from the parent path; otherwise the
            // cache is delivered at once.
            if (photoList == null){
                AdjunctUtils.loadAdjunctsAsync(context, parentPath, tableName,mzguid, callback);
            }
            else {
                callback.onAdjunctsLoaded(photoList);
            }
        }
    }

}
