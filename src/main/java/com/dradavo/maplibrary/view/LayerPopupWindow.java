/*
 * Shows a right-side panel of map layers grouped by parent node, with each group drawn as a
 * horizontal strip of layer items, plus a master switch that shows or hides all layers. setData
 * builds one row view per group through addView, which also records the group's children in map
 * and its adapter in allLayerAdapter. The switch handler later walks map to change selection and
 * then refreshes every adapter in allLayerAdapter. setShowLayers must supply the currently drawn
 * layer names before the switch is turned on, because the on branch matches against them. Item
 * taps and switch changes are passed to the listeners set through the two setters.
 */
package com.dradavo.maplibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.adapter.LayerAdapter;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.util.BaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LayerPopupWindow extends PopupWindow {
    private final Context context;
    private View contentView;
    private MapControlView mapControlView;
    /**
     * 最近创建的图层列表适配器对象
     */
    private LayerAdapter layerAdapter;
    /**
     * 组模式中的图层列表适配器集合
     */
    private List<LayerAdapter> allLayerAdapter = new ArrayList<>();
    /**
     * 保存所有数据
     */
    private List<LayerBean> allLayerData = new ArrayList<>();

    /**
     * 图层项的点击监听器
     */
    private MzInterfaces.MzListItemOnClickListener mOnItemClickListener;
    /**
     * 开关的点击监听器
     */
    private MzInterfaces.MzItemCheckListener mOnCheckedChangeListener;

    private TextView emptyView;
    /**
     * itemContainer holds one row view per group; emptyView takes its place when there is no data.
     */
    private LinearLayout itemContainer;
    /**
     * Holds the last height passed to setPopupWindowHeight.
     */
    private int heightPixels;

    /**
     * 正在显示的图层
     */
    private String[] currentMapLayers;

    /**
     * Maps each group's id to its child layer list, in insertion order. These are the same lists
     * passed to each group's LayerAdapter.
     */
    private Map<Integer, List<LayerBean>> map = new LinkedHashMap<>();

    /**
     * The content view and window settings are built immediately; groups are added only later, by
     * setData.
     */
    public LayerPopupWindow(MapControlView context) {
        super(context);
        this.context = context.getContext();
        this.mapControlView = context;
        initPopupWindow();
    }

    /**
     * 创建一个分组的View，并将该组中的图层的数据和点击监听设置进View
     *
     * @param data
     */
    private View addView(LayerBean data) {
        // Each group row wraps its width and fills the container's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        View view = LayoutInflater.from(context).inflate(
                R.layout.view_layer_item, null);
        view.setLayoutParams(params);

        // 设置分组名称
        TextView textView = (TextView) view.findViewById(R.id.tv_layer_name);
        textView.setText(data.getNodeName());

        LinearLayoutManager manager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);

        RecyclerView recyclerView = (RecyclerView) view
                .findViewById(R.id.view_layer_recycler_view);

        recyclerView.setLayoutManager(manager);

        recyclerView.setTag(data.getNodeName());

        RcvIndicator indicator = (RcvIndicator) view
                .findViewById(R.id.first_indicator);
        indicator.bindRecyclerView(recyclerView);
        //将根节点与对应数据存到map中
        List<LayerBean> children = data.getChildren();
        // Registers the group's children under the group's id. A later group with the same id
        // replaces this entry, while the earlier group's adapter stays in allLayerAdapter.
        map.put(data.getId(), children);
        //根据图层的排序对其进行排序
        Collections.sort(children, new Comparator<LayerBean>() {
            @Override
            public int compare(LayerBean lhs, LayerBean rhs) {
                // Sorts in descending order of sort value, in place on the group's own children
                // list. For example, sort values 2, 9, 5 come out as 9, 5, 2.
                return rhs.getSort() - lhs.getSort();
            }
        });
        // layerAdapter is overwritten for each group, so after setData it refers to the last
        // group's adapter.
        layerAdapter = new LayerAdapter(mapControlView, children);
        allLayerAdapter.add(layerAdapter);//将所有分支节点对应的adapter保存，用于开关切换时刷新
        layerAdapter.setOnItemClickListener((position, item) -> {
            // Taps are passed on only if a listener is set; one listener serves every group.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.itemClick(position, item);
            }
        });

        recyclerView.setAdapter(layerAdapter);
        // 图层少于4个时，隐藏指示器
        if (layerAdapter.getItemCount() < 4) {
            // Strips with fewer than four items, such as three, hide the indicator; strips with
            // four or more keep it visible.
            indicator.setVisibility(View.GONE);
        }
        return view;
    }

    // ---------------------------------------------------管理图层---------------------//

    private View createContentView() {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.view_tilelayer_window, null);
        emptyView = (TextView) contentView.findViewById(R.id.tv_empty);
        itemContainer = (LinearLayout) contentView
                .findViewById(R.id.ll_view_container);
        // 确定弹出式窗口的开关
        SwitchCompat mRealRvSwitch = (SwitchCompat) contentView
                .findViewById(R.id.view_layer_window_switch);
        mRealRvSwitch
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // 将图层的显示与隐藏设置到全局变量中
                    mapControlView.getDataManager().setShowLayer(isChecked);
                    // Turning the switch on only marks layers whose id appears in
                    // currentMapLayers; layers not listed keep whatever selection they already
                    // had.
                    if (isChecked) {
                        //如果当前设置为显示，遍历所有数据
                        for (Map.Entry<Integer, List<LayerBean>> entry : map
                                .entrySet()) {
                            //每个分支中的图层
                            for (int i = 0; i < entry.getValue().size(); i++) {
                                //遍历正在显示的图层，找到选中的项
                                for (String layer : currentMapLayers) {
                                    // Double-quote characters are stripped from each shown name
                                    // before comparison, so a name stored with surrounding quotes
                                    // still matches the bare layer id.
                                    String show = layer.replace("\"", "")
                                            .replace("\"", "");
                                    if (entry.getValue().get(i).getLayerId()
                                            .equals(show)) {
                                        // 当前可以显示的图层
                                        entry.getValue().get(i).setSelected(true);
                                    }
                                }
                            }
                        }
                    } else {
                        //当设置为不显示，将所有的数据隐藏
                        for (Map.Entry<Integer, List<LayerBean>> entry : map
                                .entrySet()) {
                            for (int i = 0; i < entry.getValue().size(); i++) {
                                // Turning the switch off clears the selection on every layer in
                                // every group held in map.
                                entry.getValue().get(i).setSelected(false);
                            }
                        }
                    }
                    // 更新数据
                    for (int i = 0; i < allLayerAdapter.size(); i++) {
                        // Every group's adapter is refreshed, not just layerAdapter, because the
                        // selection changes above can touch any group.
                        allLayerAdapter.get(i).notifyDataSetChanged();
                    }
                    // 监听不为空
                    if (mOnCheckedChangeListener != null) {
                        // The caller is told only after all adapters have been refreshed.
                        mOnCheckedChangeListener.onCheckedChanged(isChecked);
                    }
                });

        return contentView;
    }

    /**
     * 初始化
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPopupWindow() {
        // 获取View的布局，并完成其填充
        setContentView(createContentView());

        setWidth(BaseUtil.getDimension(context, R.dimen.popu_window_width));
        // Height is the screen height minus 32 dp. A 1920-pixel screen at density 3 gives 1920 -
        // 96 = 1824 pixels.
        setHeight((int) (context.getResources().getDisplayMetrics().heightPixels - context
                .getResources().getDisplayMetrics().density * 32));

        // Not focusable, so the window underneath keeps input focus.
        setFocusable(false);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.style_popup_window_right);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        setClippingEnabled(false);

        setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's default handling.
                return false;
            }
        });

    }

    /**
     * 为弹出式窗口填充数据
     *
     * @param data
     */
    public void setData(List<LayerBean> data) {

        // Null or empty data shows the message and returns early. Previously built rows, map and
        // allLayerAdapter are left untouched and only hidden with the container.
        if (data == null || data.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("该图层无图例数据！");
            itemContainer.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        itemContainer.setVisibility(View.VISIBLE);
        // Old rows are removed, so each non-empty call rebuilds the panel from scratch.
        itemContainer.removeAllViews();

        allLayerData = data;
        //每次刷新数据都先清空
        allLayerAdapter.clear();
        // addView refills allLayerAdapter, which was just cleared, with one adapter per group in
        // data order. map is not cleared, so entries from earlier calls remain unless a new group
        // repeats their id.
        for (int i = 0; i < data.size(); i++) {
            View view = addView(data.get(i));
            itemContainer.addView(view);
        }
    }

    public void setPopupWindowHeight(int heightPixels) {
        this.heightPixels = heightPixels;
        // Stores the height and applies it, replacing the screen-based default set at
        // construction.
        setHeight(heightPixels);
    }

    /**
     * 获得当前图层列表的适配器对象
     *
     * @return
     */
    public LayerAdapter getItemAdapter() {
        // Returns the adapter of the last group built by addView, or null before any non-empty
        // setData.
        return layerAdapter;
    }

    public List<LayerBean> getLayerData() {
        // Returns the list from the last non-empty setData, or an empty list before one.
        return allLayerData;
    }

    /**
     * 开关点击监听
     *
     * @param onCheckedChangeListener
     */
    public void setOnCheckedChangeListener(
            MzInterfaces.MzItemCheckListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * 点击监听
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(MzInterfaces.MzListItemOnClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 设置正在显示的图层
     */
    public void setShowLayers(String[] showLayers) {
        // Must be called before the switch is turned on. The array is kept by reference.
        currentMapLayers = showLayers;
    }

}
