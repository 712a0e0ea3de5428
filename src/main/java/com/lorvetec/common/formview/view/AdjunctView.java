/*
 * Shows the photo attachments of one record as a grid in a form cell, where the user can capture,
 * browse and delete them. bindData stores the data bean, its attachment model and the settings,
 * resolves or creates this cell's classify, then calls loadData. The grid adapter is built only
 * after the view has a size (onSizeChanged posts initRecyclerView), and loadData returns early
 * until both the model and the adapter exist, so whichever of binding or first layout happens last
 * starts the first load. loadData fetches attachments asynchronously, hands them to the adapter
 * and the cell, then updates the count, the minimum warning and the more button on the UI thread.
 * Capturing and opening the full list both prime the table's business object first, and a
 * successful delete reloads the grid.
 */
package com.lorvetec.common.formview.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adjunct.ui.AdjunctAdapter;
import app.adjunct3.AdjunctHolder;
import app.adjunct3.CaptureConfig;
import app.callback.ResultHandler;
import app.dataclass.FormStyleConfig;
import app.dialog.DialogUtils;
import app.form3.FormCell;
import app.form3.Span;
import app.util.AsyncLog;
import app.util.ListUtils;
import bean.AdjunctDataBean;
import formconfig.CellConfig;

import com.lorvetec.camera.activity.MzCameraActivity;
import com.lorvetec.camera.activity.ShowAdjunctActivity;
import com.lorvetec.common.R;
import com.lorvetec.common.activity.ShowAdjunctListActivity;
import com.calvira.dradavo.base.adjunct.AdjunctManager;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctBusiness;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.util.ArrayList;
import java.util.List;

public class AdjunctView extends BaseCellView {
    /**
     * Runtime permissions checked before the camera opens; when any one is missing, the whole
     * array is requested at once.
     */
    private static String[] PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private RecyclerView recyclerView;
    private TextView messageView;
    private TextView countView;
    private View moreButton;
    private AdjunctAdapter adapter;
    /**
     * Grid columns, set once when the adapter is built and also passed to the full list page; it
     * stays 0 until the grid exists.
     */
    private int spanCount;

    private IAdjunctModel adjunctModel;
    private AdjunctSettings adjunctSettings;
    /**
     * Classify for this cell, resolved in bindData and null before binding; its max and min sizes
     * drive the add limit, the count text and the minimum warning.
     */
    private AdjunctSettings.AdjunctClassify classify;
    private AdjunctDataBean dataBean;

    public AdjunctView(Context context, int baseId) {
        super(context, 1, baseId);
        initViews();
    }

    /**
     * Adapter callbacks for add, tap and long press, registered when the grid is built in
     * initRecyclerView.
     */
    private AdjunctAdapter.AdjunctActionListener adapterListener = new AdjunctAdapter.AdjunctActionListener() {
        @Override
        public void onAddClick() {
            if (CaptureConfig.CHECK_PERMISSIONS_BEFORE_SAVING) {
                // With the flag on, API 30 or higher and all-files access not granted, the user is
                // sent to the system settings page for this package and this tap ends without
                // opening the camera.
                if (Build.VERSION.SDK_INT >= 30 && getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (!Environment.isExternalStorageManager()) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                        return;
                    }
                }
            }

            // If any permission is missing, all of them are requested and the method returns, so
            // the camera opens only on a later tap after they are granted.
            if (Build.VERSION.SDK_INT > 21) {
                Activity activity = (Activity) getContext();
                //检测权限
                if (!checkPermissions(PERMISSIONS, activity)) {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, 13432);
                    return;
                }
            }

            //判断上限
            if (classify != null && classify.getMaxSize() > 0) {
                // The limit counts the model's cached list for this classify id, not the adapter's
                // rows; a null or empty cache counts as 0. With a max of 5 and 5 cached, the
                // dialog is shown and no camera starts.
                int maxSize = classify.getMaxSize();
                List<IAdjunct> adjuncts = adjunctModel.getAdjunctCache().get(classify.getClassifyId());
                int size = ListUtils.isEmpty(adjuncts) ? 0 : adjuncts.size();
                if (size >= maxSize) {
                    String text = "【" + classify.getClassifyName() + "】照片数量已经达到最大值" + maxSize + "张。";
                    DialogUtils.showConfirmMessage(getContext(), text);
                    return;
                }
            }

            String adunctTblName = dataBean.getTableId();
            // The business object comes from the manager singleton by table id and is updated in
            // place, so it holds the bean and settings of the cell that last added or opened the
            // list.
            IAdjunctBusiness adjunctBusiness = AdjunctManager.getInstance().getAdjunctBusiness(adunctTblName);
            adjunctBusiness.setDataBean(dataBean);
            adjunctBusiness.setAdjunctSettings(adjunctSettings);

            //打开相机
            Activity activity = (Activity) getContext();
            // The camera gets table id, data id and classify id as extras; the classify id falls
            // back to the cell id when no classify is bound.
            Intent intent = new Intent(getContext(), MzCameraActivity.class);
            intent.putExtra("TableId", dataBean.getTableId());
            intent.putExtra("DataId", dataBean.getDataId());
            intent.putExtra("ClassifyId", getClassifyId());
            activity.startActivity(intent);
        }

        @Override
        public void onAdjunctClick(List<IAdjunct> adjuncts, int position) {

            // The viewer gets the whole list, the tapped position and the model; the read-only
            // flag goes in through setSelected and the bean through setResult.
            Activity activity = (Activity) getContext();

            //使用附件浏览界面
            AdjunctHolder holder = new AdjunctHolder(adjuncts, position, adjunctModel);
            holder.setSelected(isCellReadOnly());
            holder.setResult(dataBean);
            ShowAdjunctActivity.start(activity, holder);
        }

        @Override
        public void onAdjunctLongPress(IAdjunct adjunct) {
            // Long press deletes only the single pressed attachment, and read-only cells refuse
            // it.
            deleteAdjunct(adjunct);
        }
    };

    /**
     * Deletion runs in two steps: the model's beforeDeleteAdjuncts decides first, and the
     * confirmation dialog appears only when it reports false.
     */
    private void deleteAdjunct(IAdjunct adjunct) {
        if (isCellReadOnly()) {
            Toast.makeText(getContext(), "只读状态不允许删除！", Toast.LENGTH_SHORT).show();
            return;
        }

        List<IAdjunct> selected = new ArrayList<>();
        selected.add(adjunct);

        final List<IAdjunct> finalSelected = selected;
        adjunctModel.beforeDeleteAdjuncts(getContext(), dataBean, finalSelected, new ResultHandler<Boolean>() {
            @Override
            protected void onResult(int code, String message, Boolean data) throws Exception {
                // Only an explicit false goes on to the dialog; a true or null result ends the
                // flow here.
                if (data != null && !data) {
                    //真删除
                    showDeleteDialog(finalSelected);
                }
            }
        });

    }

    /**
     * Builds the grid once, posted so that it runs after the current layout pass, when
     * getMeasuredWidth gives the width getSpanCount needs.
     */
    private void initRecyclerView() {

        if (FormStyleConfig.IS_DEBUG) {
            AsyncLog.logInfo("MzAdjunctView.initRecyclerView()" + "  adjunctGridAdapter = " + adapter);
        }

        if (adapter == null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    spanCount = getSpanCount();
                    recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
                    // The second argument is twice the column count, so 3 columns gives 6; the
                    // adapter's isFull later decides whether the more button shows.
                    adapter = new AdjunctAdapter(context, spanCount * 2, true, isCellReadOnly());
                    adapter.setListener(adapterListener);
                    recyclerView.setAdapter(adapter);

                    if (FormStyleConfig.IS_DEBUG) {
                        AsyncLog.logInfo("MzAdjunctView.initRecyclerView()" + "  spanCount = " + spanCount);
                    }
                    // Needed because a loadData call from bindData that came before this point
                    // returned early while adapter was still null.
                    loadData();
                }
            });
        }
    }

    private void initViews() {
        countView = findViewById(R.id.tv_count);

        messageView = findViewById(R.id.tv_message);
        recyclerView = findViewById(R.id.rv_picture_grid_photo_cell_view);

        moreButton = findViewById(R.id.btn_more_adjunct);
        // The more button opens the full attachment list page for this record.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdjunctList(v.getContext());
            }
        });
    }

    /**
     * Below API 23 permissions are granted at install, so this check always returns true there.
     */
    public static boolean checkPermissions(String[] permissions, Activity menu) {
        // Returns false at the first permission not granted; an empty array returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            for (int i = 0; i < permissions.length; ++i) {
                if (ContextCompat.checkSelfPermission(menu, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles the model's delete result on the UI thread: code 0 reloads the grid, any other code
     * shows the returned message in a dialog.
     */
    private ResultHandler<Boolean> deleteCallback = new ResultHandler<Boolean>() {

        @Override
        protected void onResult(int code, String message, Boolean data) throws Exception {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        loadData();
                    } else {
                        DialogUtils.showConfirmMessage(getContext(), "删除失败：" + message);
                    }
                }
            });
        }
    };


    /**
     * Does nothing until both the model and the adapter exist; otherwise it sets the title and
     * asks the model for this classify's attachments.
     */
    private void loadData() {
        if(FormStyleConfig.IS_DEBUG){
            AsyncLog.logInfo("MzAdjunctView.loadData()" + "  adjunctModel = " + adjunctModel + "  ; adjunctGridAdapter = " + adapter);
        }
        if (adjunctModel == null || adapter == null) {
            return;
        }

        titleView.setText(getClassifyName());

        adjunctModel.getAdjuncts(dataBean, classify, new ResultHandler<List<IAdjunct>>() {

            @Override
            protected void onResult(int code, String message, List<IAdjunct> adjuncts) throws Exception {
                if(FormStyleConfig.IS_DEBUG){
                    AsyncLog.logInfo("MzAdjunctView.getAdjuncts.onResult_try" + " code= " + code + "  ; message = " + message + "  ; adjuncts" + adjuncts);
                    if (adjuncts != null) {

                        AsyncLog.logInfo("MzAdjunctView. adjuncts.size() = " + adjuncts.size());
                    }
                }

                if (code == 0) {
                    // The adapter's list and the cell's copy are replaced in the callback right
                    // away, while the text views and notifyDataSetChanged wait for the posted
                    // runnable.
                    adapter.setData(adjuncts);
                    cell.setAdjuncts(adjuncts);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Count text examples: empty with max 5 gives (0/5), 3 items with max
                            // 5 gives (3/5), 3 items with no max gives (3), and empty with no max
                            // is blank.
                            if (ListUtils.isEmpty(adjuncts)) {
                                if (classify != null && classify.getMaxSize() > 0) {
                                    countView.setText("(0/" + classify.getMaxSize() + ")");
                                } else {
                                    countView.setText("");
                                }
                            } else {
                                if (classify != null && classify.getMaxSize() > 0) {
                                    countView.setText("(" + adjuncts.size() + "/" + classify.getMaxSize() + ")");
                                } else {
                                    countView.setText("(" + adjuncts.size() + ")");
                                }
                            }

                            // The warning shows only while the count is below a minimum of 1 or
                            // more; with min 2 and 1 photo the message asks for 2, and reaching 2
                            // clears it.
                            if (classify != null && classify.getMinSize() >= 1) {
                                // If minSize is at least 1, a null list counts as zero photos
                                // when compared with minSize.
                                if ((adjuncts == null ? 0 : adjuncts.size()) < classify.getMinSize()) {
                                    String text = "需要拍摄" + classify.getMinSize() + "张以上的照片。";
                                    messageView.setText(text);
                                } else {
                                    messageView.setText("");
                                }
                            } else {
                                messageView.setText("");
                            }
                            // The more button is visible only when the adapter reports itself
                            // full.
                            moreButton.setVisibility(adapter.isFull() ? View.VISIBLE : View.GONE);
                            if(FormStyleConfig.IS_DEBUG){
                                AsyncLog.logInfo("MzAdjunctView.adjunctGridAdapter.notifyDataSetChanged()");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // On a nonzero code, an error is shown and the grid keeps its previous data.
                    showError(message);
                }
            }
        });
    }

    /**
     * Needs a non-empty list, because the dialog names the type of the first attachment; only the
     * delete button calls the model, with deleteCallback handling the result.
     */
    private void showDeleteDialog(final List<IAdjunct> adjuncts) {

        String name = adjuncts.get(0).getAdjunctType().getTypeName();
        String message = "是否删选择的" + name + "？";
        new AlertDialog.Builder(getContext()).setTitle("删除附件").setMessage(message).setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                adjunctModel.deleteAdjuncts(getContext(), dataBean, adjuncts, deleteCallback);
            }
        }).show();

    }

    /**
     * 跳转到附件大列表页
     */
    private void openAdjunctList(Context context) {
        // Primes the same business object as the add flow, then opens the list page with table id,
        // column count and read-only state.
        String adunctTblName = dataBean.getTableId();
        IAdjunctBusiness adjunctBusiness = AdjunctManager.getInstance().getAdjunctBusiness(adunctTblName);
        adjunctBusiness.setDataBean(dataBean);
        adjunctBusiness.setAdjunctSettings(adjunctSettings);

        Intent intent = new Intent(context, ShowAdjunctListActivity.class);
        intent.putExtra("tableId", dataBean.getTableId());
        // This is still 0 if the grid has not been built yet.
        intent.putExtra("spanCount", spanCount);
        intent.putExtra("readonly", isCellReadOnly());
        context.startActivity(intent);
    }

    /**
     * 获取classify.id
     */
    private String getClassifyId() {
        String id;
        // With no classify, the cell id is used instead.
        if (classify != null) {
            id = classify.getClassifyId();
        } else {
            id = cell.getCellId();
        }
        return id;
    }

    /**
     * 获取显示名称：优先取控件标题，否则取附件分类名称
     */
    private String getClassifyName() {
        String name;
        // A non-empty cell title wins; otherwise the classify name is used, which needs a bound
        // classify.
        if (cell != null && !TextUtils.isEmpty(cell.getTitle())) {
            name = cell.getTitle();
        } else {
            name = classify.getClassifyName();
        }
        return name;
    }


    /**
     * 作用 根据控件宽度 立面显示扣除左右面左右边距 判断 行 最多显示 个照片
     */
    private int getSpanCount() {
        // A positive size from the cell config's Span is used as is. Otherwise columns are the
        // width minus 24 dp, divided by 108 dp and truncated: width 1080 at density 3 gives (1080
        // - 72) / 324 = 3.1, so 3.
        int width = getMeasuredWidth();
        float density = getResources().getDisplayMetrics().density;
        if (cell != null) {
            CellConfig cellConfig = cell.getContext();
            if (cellConfig != null) {
                Span span = cellConfig.getSpan();
                if (span != null) {
                    int measure = span.getSize(width, density);
                    if (measure > 0) {
                        return measure;
                    }
                }
            }
        }

        // 根据控件宽度和单个照片视图宽度，算出平均分布的行最多显示照片个数
        return (int) ((width - 24.0F * density) / (density * 108.0F));
    }

    /**
     * 绑定数据和附件设置
     *
     * @param json 附件设置
     */
    public void bindData(AdjunctDataBean dataBean, AdjunctSettings json) {
        this.dataBean = dataBean;
        // The attachment model comes from the bean, so the bean must already carry it; every later
        // load and delete goes through it.
        adjunctModel = dataBean.getAdjunctModel();
        this.adjunctSettings = json;
        // A null settings object is replaced by an empty one with no classifies, so the lookups
        // below always have something to use.
        if (adjunctSettings == null) {
            ArrayList<AdjunctSettings.AdjunctClassify> adjunctClassify = new ArrayList<>();
            adjunctSettings = new AdjunctSettings("", "", adjunctClassify, null, false);
        }
        //取分类id
        String classifyId = getDataKey();

        // The fallback classify name is the cell title, or empty when no cell is set.
        String classifyName = "";
        //取分类名称
        if (cell != null) {
            classifyName = cell.getTitle();
        }
        //取分类
        if (adjunctSettings != null) {
            // The classify is looked up by the cell's data key.
            classify = adjunctSettings.getClassify(classifyId);
        }


        //没有获取到分类
        if (adjunctSettings != null && classify == null) {
            // When the key is not found, a classify is built from the key and title and appended
            // to the settings' own list, so later lookups through these settings find it.
            classify = new AdjunctSettings.AdjunctClassify(classifyId, classifyName);

            List<AdjunctSettings.AdjunctClassify> adjunctClassify = adjunctSettings.getAdjunctClassify();
            if (adjunctClassify != null) {
                adjunctClassify.add(classify);
            }

            adjunctSettings.setAdjunctClassify(adjunctClassify);
        }

        // This loads only when the grid adapter already exists; otherwise the first load comes
        // from initRecyclerView.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_adjunct_cell_view_layout_h;
    }

    @Override
    public String getText() {
        // The cell holds attachments rather than text, so getText is always empty and setText
        // ignores its input.
        return "";
    }

    @Override
    public void setText(String text) {

    }

    @Override
    protected int getValueIconShowState() {
        return GONE;
    }

    @Override
    protected int getHintResId(FormCell cell) {
        return R.string.cell_hint_photo;
    }

    @Override
    public int getType() {
        // Fixed type code reported for this cell class.
        return 18;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change calls this, but once the adapter exists, initRecyclerView does nothing
        // more.
        initRecyclerView();
    }

    @Override
    public void setReadonly(boolean readonly) {
        super.setReadonly(readonly);

        // An adapter that already exists gets the new state here; one built later reads
        // isCellReadOnly when it is constructed.
        if (adapter != null) {
            adapter.setReadOnly(isCellReadOnly());
        }
    }

    @Override
    public void setCell(FormCell cell) {
        super.setCell(cell);
    }

    /**
     * Null until bindData has run.
     */
    public IAdjunctModel getAdjunctModel() {
        return adjunctModel;
    }

    /**
     * After bindData this is never null and may include a classify appended for this cell.
     */
    public AdjunctSettings getAdjunctSettings() {
        return adjunctSettings;
    }
}
