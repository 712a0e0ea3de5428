/*
 * Runs a point query over a list of map layers on a pool thread and shows the first matching
 * result through a callback, in either a popup or a web window. query sorts the layers by
 * descending z-index, shows a loading dialog, and then tries each layer through queryLayer. It
 * stops at the first layer that returns data, unless queryAllLayers is set. queryLayer chooses an
 * extent or point request by geometry type, then builds or reuses a cached form for the table and
 * binds the result's adjunct model to it. Failures are kept in lastError and reported by showError
 * when nothing was found; otherwise showResultsOnUi sizes and shows the window on the UI thread.
 */
package app.pointquery;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.util.ListUtils;
import app.util.AsyncLog;

import com.lorvetec.common.biz.pointquery.bean.FieldBean;
import com.lorvetec.common.biz.pointquery.bean.IPointQueryCallback;
import com.lorvetec.common.biz.pointquery.bean.LayerParams;
import com.lorvetec.common.biz.pointquery.bean.LayerQueryData;
import com.lorvetec.common.biz.pointquery.bean.PointQueryWebConfig;
import com.lorvetec.common.biz.pointquery.bean.WindowParam;

import builder.FormBuilder;

import app.query.LayerExtentQueryTask;
import app.query.LayerPointQueryTask;
import app.query.FieldDetailsQueryTask;
import app.query.HttpQueryTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.widget.LoadingDialog;

import okhttp3.OkHttpClient;

import app.form2.FormManager;

import app.form3.Form;
import app.form3.Span;

import formstyle.FormState;

public class PointQueryController {

    /**
     * Used for resources and the loading dialog. When it is an Activity, it is also used to post
     * results and errors to the UI thread.
     */
    private final Context context;
    private String token;
    /**
     * When false, the query loop stops after the first layer that returns data.
     */
    private boolean queryAllLayers;
    /**
     * Passed to each layer's zoomExtent before that layer is queried.
     */
    private double zoomExtent;
    /**
     * queryLayer resets this at the start of every call, so after the loop it holds only the
     * outcome of the last layer queried.
     */
    private String lastError;
    private OkHttpClient httpClient;
    /**
     * Created in query and dismissed on the UI thread by showError or showResultsOnUi.
     */
    private LoadingDialog progressDialog;
    /**
     * When non-null and it marks the result's table for web display, results open in a web window
     * instead of the popup.
     */
    private PointQueryWebConfig webConfig;

    //构造方法
    public PointQueryController(Context context, String token) {
        this.context = context;
        this.token = token;
        this.queryAllLayers = false; // 默认只查询一个数据
        this.zoomExtent = 2;
    }


    // region 点查结果界面样式
    // 查询结果界面样式
    private FormState buildPopupStyle() {
        // Density converts dp values to pixels, while the text sizes of 14 are passed unscaled. At
        // density 3, for example, the item height is 108 px and the span widths are 240 and 180
        // px.
        final float density = this.context.getResources().getDisplayMetrics().density;

        FormState popupStyle = new FormState();
        popupStyle.setEditable(false);
        popupStyle.setShowDivider(false);
        popupStyle.setItemHeight((int) (36 * density));
        popupStyle.setLabelTextSize(14);
        popupStyle.setValueTextSize(14);
        popupStyle.setVerticalPadding((int) (16 * density)); // 字段竖向 上下边间距
        popupStyle.setHorizontalSpan(new Span(3, (int) (80 * density), (int) (60 * density))); // 字段横向 间距

        return popupStyle;
    }
    // endregion

    // region 点查结果弹窗样式
    // 创建弹窗
    private WindowParam createWindowParam(Activity activity) {
        WindowParam windowParam = new WindowParam();
        windowParam.yoff = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so width and height are the full physical screen
        // size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Landscape uses a 320 dp panel 12 dp from the left, whose height is 280 dp or half the
        // screen, whichever is larger. For example, 2400x1080 at density 3 gives height max(840,
        // 540) = 840, width 960 and xoff 36.
        if (width > height) {
            float density = activity.getResources().getDisplayMetrics().density;

            windowParam.height = (int) Math.max(280 * density, height / 2f);
            windowParam.width = (int) (320 * density);
            windowParam.xoff = (int) (12 * density);
        } else {
            float density = activity.getResources().getDisplayMetrics().density;
            final float gap = 12 * density;

            // Portrait height is three sevenths of the screen, using integer division, so 2400 px
            // gives 1028.
            windowParam.height = height * 3 / 7;
            // Screens narrower than 500 dp get a panel 32 dp short of each edge, centred
            // horizontally. For example, 1080 px at density 3 gives width 1080 - 192 = 888 and
            // xoff 96.
            if (width < 500 * density) {
                windowParam.width = (int) (width - 64 * density);
                windowParam.xoff = (width - windowParam.width) / 2;
                windowParam.yoff = (int) gap;
            } else {
                // Wider portrait screens use the fixed 320 dp panel, inset 12 dp from the left and
                // top.
                windowParam.width = (int) (320 * density);
                windowParam.xoff = (int) gap;
                windowParam.yoff = (int) gap;
            }
        }
        return windowParam;
    }
    // endregion


    // region 单图层点查
    // 查询单个图层
    private LayerQueryData queryLayer(String inputData, LayerParams layerParams) {
        this.lastError = ""; // 重新置空
        // An empty layer returns null with a blank lastError, so query simply moves on to the next
        // layer.
        if (layerParams.isEmpty()) // 判空
            return null;

        // 获取服务地址、固有表、要素类、图层、名称
        String serverUrl = layerParams.getServerUrl();
        String geometryType = layerParams.getGeometryType(); // 要素类型
        String tableId = layerParams.getTableId(); // 固有表
        String layerId = layerParams.getLayerId(); // 图层id
        String layerName = layerParams.getLayerName(); // 图层名称

        // 图层查询条件
        String queryParams = layerParams.getQueryParams();

        LayerQueryData layerQueryData;
        // Polygon layers (matched in any letter case) use an extent query, and every other
        // geometry type uses a point query. Both use the shared client.
        if (geometryType.equalsIgnoreCase("Polygon")) {
            // 面图层
            HttpQueryTask<LayerQueryData> queryTask = new LayerExtentQueryTask(inputData, token, serverUrl, tableId, layerId, queryParams);
            queryTask.setClient(getHttpClient());

            layerQueryData = queryTask.execute();
            this.lastError = queryTask.getErrorMessage();
        } else {
            // 点、线图层
            HttpQueryTask<LayerQueryData> queryTask = new LayerPointQueryTask(inputData, token, serverUrl, tableId, layerId, queryParams);
            queryTask.setClient(getHttpClient());

            layerQueryData = queryTask.execute();

            this.lastError = queryTask.getErrorMessage();
        }

        // A null result means the request failed. The message is prefixed with the layer, logged,
        // and kept so that query can report it if no layer succeeds.
        if (layerQueryData == null) {
            this.lastError = "点查失败【" + layerParams.toString() + "】：" + this.lastError;
            AsyncLog.logInfo(this.lastError);
            return null;
        }

        // An empty result is not an error, so lastError is cleared. This keeps query from showing
        // an error when a layer just has nothing at the point.
        if (layerQueryData.isEmpty()) {
            this.lastError = "";
            return null;
        }

        // 从表单管理器中查询表单结构（表结构）
        Form form = FormManager.getInstance().findForm(buildCacheKey(tableId));
        // The field-details request is skipped whenever FormManager already holds a form under
        // this table's cache key.
        if (form == null) {
            // 获取表结构
            HttpQueryTask<List<FieldBean>> fieldQueryTask = new FieldDetailsQueryTask(inputData, serverUrl, tableId, layerId);

            fieldQueryTask.setClient(getHttpClient());

            List<FieldBean> fields = fieldQueryTask.execute();
            this.lastError = fieldQueryTask.getErrorMessage();

            // Without field definitions no form can be built, so this layer counts as failed, just
            // like a failed data request.
            if (fields == null) {
                this.lastError = "获取表结构失败：" + layerParams.toString() + "\n" + this.lastError;
                AsyncLog.logInfo(this.lastError);
                return null;
            }

            form = FormBuilder.create(tableId, layerName, fields); // 创建表单
            FormManager.getInstance().registerForm(buildCacheKey(tableId), form); // 表单管理器 管理表单
            form.setTag(fields);
        }

        // 将查询到的数据"绑定"到表单结构上
        FormBuilder.bindAdjunct(layerQueryData.getDataBean().getAdjunctModel(), form); // 绑定数据到表单
        // The result carries the form and layer parameters, which showResults reads to style the
        // window and look up the table id in the web config.
        layerQueryData.setForm(form);
        layerQueryData.setLayerBean(layerParams);
        return layerQueryData;
    }
    // endregion


    // region 弹窗和显示数据
    private void showError(final IPointQueryCallback callback, final String errorMsg) {
        // With an Activity context, the dialog is dismissed and the callback runs on the UI
        // thread, and a false return falls back to a long toast. Otherwise the callback is called
        // on the current thread, which is the pool thread when called from query.
        if (context instanceof Activity) {
            Activity activity = (Activity) this.context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (!callback.showError(-1, errorMsg)) {
                        Toast.makeText(context, "点查失败：" + errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            callback.showError(-1, errorMsg);
        }
    }

    // 弹窗显示查询数据
    private void showResults(Activity activity, List<LayerQueryData> results, IPointQueryCallback callback) {
        // Returning true lets the callback take over display entirely. This check comes before the
        // emptiness check, so the callback also sees empty lists.
        if (callback.beforeShowWindow(activity, results)) {
            return;
        }

        if (ListUtils.isEmpty(results)) {
            return;
        }

        // Only the first result is displayed; since layers were sorted by descending z-index, it
        // comes from the topmost layer that returned data.
        final LayerQueryData firstResult = results.get(0);
        final Form form = firstResult.getForm();

        FormState popupStyle = buildPopupStyle();
        // The form is switched to the read-only popup style before it is handed to either window.
        form.setState(popupStyle);

        WindowParam windowParam = createWindowParam(activity);

        //弹窗显示
        if (webConfig != null) {
            // The web window replaces the popup only when the web config marks this table id, and
            // the config's URL is passed to the callback.
            String tableId = firstResult.getLayerBean().getTableId();

            if (this.webConfig.isShowWeb(tableId)) {
                callback.onShowWebWindow(activity, firstResult, windowParam, this.webConfig.getUrl());
                return;
            }
        }
        // 普通查询弹窗
        callback.onShowPopupWindow(activity, firstResult, windowParam);
    }

    // 在UI显示查询数据
    private void showResultsOnUi(final List<LayerQueryData> results, final IPointQueryCallback callback) {
        // Both the dismissal and the display run on the UI thread because query's loop runs on a
        // pool thread.
        if (this.context instanceof Activity) {
            final Activity activity = (Activity) this.context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showResults(activity, results, callback);
                }
            });
        }
    }
    // endregion


    // 获取共享的网络请求客户端
    public synchronized OkHttpClient getHttpClient() {
        // Synchronized lazy creation, so concurrent callers get one client, which every query task
        // reuses.
        if (this.httpClient == null) {
            this.httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true).build();
        }

        return this.httpClient;
    }


    /**
     * The caller's list is reordered in place, and zoomExtent is called on each layer before it is
     * queried. An empty or null list reports an error at once, before any dialog is shown.
     */
    public void query(final String inputData, final List<LayerParams> layers, final IPointQueryCallback callback) {

        if (ListUtils.isEmpty(layers)) {
            showError(callback, "没有获取到点查图层。");
            return;
        }

        // 根据z序（越大要素在上层）降序排列
        Collections.sort(layers, new Comparator<LayerParams>() {
            @Override
            public int compare(LayerParams o1, LayerParams o2) {
                // The arguments are reversed for descending order, so z-indexes 1, 5, 3 become 5,
                // 3, 1 and the top layer is queried first.
                return Integer.compare(o2.getZIndex(), o1.getZIndex());
            }
        });

        this.progressDialog = new LoadingDialog(this.context, "点查中");
        this.progressDialog.show();

        // The query tasks call execute synchronously and return their results directly, so the
        // whole loop runs on AsyncTask's shared pool instead of the main thread.
        final Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<LayerQueryData> results = new ArrayList<>();

                lastError = "";

                // 遍历每个图层
                for (LayerParams item : layers) {
                    // 设置查询范围
                    item.zoomExtent(zoomExtent);

                    // 查询单个图层
                    LayerQueryData layerQueryData = queryLayer(inputData, item);
                    // Failed or empty layers are skipped so that a lower layer can still supply
                    // the result.
                    if (layerQueryData == null) {
                        continue;
                    }

                    results.add(layerQueryData); // 查询结果集
                    if (!queryAllLayers) // 是否需要查询所有图层
                        break;
                }

                // An error is shown only when no layer produced data and the last layer left a
                // message. Empty results with a blank message still go to showResultsOnUi.
                if (ListUtils.isEmpty(results) && !TextUtils.isEmpty(lastError)) {
                    showError(callback, lastError);
                } else {
                    showResultsOnUi(results, callback);
                }

            }
        });
    }

    private String buildCacheKey(String tableId) {
        // For example, table id "12" gives "12_POINT", the key queryLayer uses both to look up and
        // to register the form.
        return tableId + "_POINT";
    }
}
