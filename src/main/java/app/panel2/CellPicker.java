/*
 * Panel that lists earlier entries for a field in a grid and returns the one tapped.
 * EditManager.createHistoryPanel sets fieldKey, records, multiSelect and columns before the panel
 * is shown. onBuildContent then inflates the layout, sets the title and builds the grid with a
 * HistoryAdapter over records. A tap passes the entry to the superclass listener through
 * isValidValue. The clear key opens a confirmation that wipes this field's history in
 * HistoryManager and reloads the adapter.
 */
package app.panel2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import app.callback.ItemClickHandler;
import app.popup.HistoryManager;
import app.util.AppConfig;

import com.draderio.R;

import java.util.ArrayList;

public class CellPicker extends BasePanelFragment {

    /**
     * Notified only after a confirmed clear; may be null, which the dialog checks.
     */
    private PickerCallback callback;
    /**
     * Read at tap time, where it decides whether each entry is split before being returned.
     */
    private boolean multiSelect = false;
    private String fieldKey;
    private ArrayList<String> records;
    /**
     * Defaults to three columns; applied only when setupGrid runs.
     */
    private int columns = 3;
    /**
     * Created in setupGrid; the clear dialog and the tap handler both read it, so the content has
     * to be built first.
     */
    private HistoryAdapter adapter;

    /**
     * 显示清空历史记录确认对话框
     * 提示用户确认是否清除当前编辑字段的所有历史记录
     *
     * @param context 上下文对象，用于显示对话框
     */
    private void showClearConfirm(Context context) {
        // The positive button clears the history and then reloads it from HistoryManager instead
        // of emptying the adapter list, so the grid shows whatever the manager now holds for
        // fieldKey; cancel does nothing.
        new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(AppConfig.getInstance().getUserId())
                // 设置对话框内容，询问是否清除当前字段的所有历史记录
                .setMessage("确定清除当前编辑字段的所有记录？")
                // 设置确认按钮，点击后清除指定字段的历史记录
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 通过历史记录管理器清除当前字段的所有历史记录
                        HistoryManager.getInstance().clearHistory(fieldKey);
                        // 重新获取历史记录并更新适配器数据
                        adapter.setItems(HistoryManager.getInstance().getHistory(fieldKey));
                        // 通知适配器数据发生变化，刷新UI
                        adapter.notifyDataSetChanged();
                        // 如果设置了回调监听器，通知调用者清除操作完成
                        if (null != callback) callback.onConfirm();
                    }
                })
                // 设置取消按钮，取消对话框操作
                .setNegativeButton("取消", null)
                // 显示构建好的对话框
                .show();
    }

    /**
     * 设置并初始化网格视图的历史记录显示
     * 该方法主要完成以下任务：
     * 1. 显示清除功能按钮
     * 2. 配置网格视图的列数
     * 3. 初始化并设置历史记录适配器
     * 4. 绑定网格视图项目的点击事件监听器
     */
    private void setupGrid() {
        // Forces the clear key visible for this panel.
        View buttonClear = contentView.findViewById(R.id.btn_clear_base_panel_fragment);
        buttonClear.setVisibility(View.VISIBLE);


        // 获取网格视图引用，用于显示历史记录
        GridView gridView = contentView.findViewById(R.id.gv_history_records_fragment_history);

        // 设置网格视图的列数
        gridView.setNumColumns(columns);
        // 创建历史记录适配器并设置给网格视图
        gridView.setAdapter(adapter = new HistoryAdapter(getContext(), records));
        // 设置项目点击事件监听器
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 构建内容视图
     * 当父容器需要为当前组件构建内容时，此方法会被调用以设置和初始化内容
     *
     * @param parent 父视图组，即包含此组件的容器
     */
    @Override
    public void onBuildContent(ViewGroup parent) {
        // 填充布局资源，将历史记录列表布局加载到内容视图中
        inflateContent(R.layout.popup_history_list_layout);

        // 设置面板标题为"历史录入"
        setTitle("历史录入");

        // 初始化历史记录网格
        setupGrid();
    }

    /**
     * 设置面板标题
     * 该方法重写父类的setTitle方法，在设置标题的同时，更新提示视图的文本内容和颜色
     *
     * @param title 面板标题文本
     */
    @Override
    public void setTitle(String title) {
        // 调用父类方法设置标题
        super.setTitle(title);
        // 检查提示视图是否存在，避免空指针异常
        if (hintView != null) {
            // 设置提示视图文本颜色为黑色
            hintView.setTextColor(Color.BLACK);
            // 将提示视图文本设置为标题内容
            hintView.setText(title);
        }
    }

    /**
     * 设置选择器的回调接口
     * 该方法用于为选择器设置一个监听器，以便在清除操作完成后接收回调
     *
     * @param pickerCallback PickerCallback接口的实现
     */
    public void setCallback(PickerCallback pickerCallback) {
        this.callback = pickerCallback;
    }

    public void setMultiSelect(boolean select) {
        multiSelect = select;
    }

    public void setFieldKey(String key) {
        fieldKey = key;
    }

    public void setColumns(int data) {
        columns = data;
    }

    @Override
    public boolean close() {
        // Dismisses without consulting the listener and always reports success.
        dismiss();
        return true;
    }

    public void setRecords(ArrayList<String> records) {
        // Handed to the adapter by reference when the grid is built, so it has to be set before
        // onBuildContent.
        this.records = records;
    }

    /**
     * 当用户选择清除功能时调用，显示清除确认对话框
     */
    @Override
    protected void onClear() {
        // Uses the host activity as the dialog context.
        showClearConfirm(getActivity());
    }

    /**
     * 历史记录列表适配器类
     * 用于在网格视图中显示历史输入记录
     */
    public class HistoryAdapter extends BaseAdapter {
        private Context context;

        // 存储历史记录数据的列表
        private ArrayList<String> items = new ArrayList<>();

        /**
         * 构造函数
         *
         * @param context    应用程序上下文，用于访问系统服务和资源
         * @param items 历史记录列表数据
         */
        public HistoryAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            // Keeps the caller's list itself, replacing the empty list created by the field
            // initializer.
            this.items = items;
        }

        /**
         * 获取该适配器中的数据条目数量
         *
         * @return 历史记录列表的大小
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * 根据位置获取对应的数据项
         *
         * @param position 数据项在列表中的位置
         * @return 历史记录字符串
         */
        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        /**
         * 获取数据项的唯一标识符
         * 在这个实现中，位置值本身被用作ID
         *
         * @param position 数据项的位置
         * @return 数据项的ID（即位置值）
         */
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list is reloaded.
            return position;
        }

        /**
         * 设置适配器的数据项
         *
         * @param data 新的历史记录数据列表
         */
        public void setItems(ArrayList<String> data) {
            // Swaps the list reference only; the caller must then call notifyDataSetChanged, as
            // the clear dialog does.
            this.items = data;
        }

        /**
         * 获取指定位置的视图
         *
         * @param position    数据项在列表中的位置
         * @param contentView 可重用的视图，如果为null则需要创建新视图
         * @param parent      视图的父容器，用于inflate布局时的参数传递
         * @return 配置好数据的视图实例
         */
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Recycles the row when the GridView hands one back; the inflated row is cast straight
            // to TextView, so the item layout's root must be one.
            if (contentView == null) {
                // 创建新的布局实例，绑定列表项布局
                contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_history_recoders, parent, false);
            }
            // 设置当前位置的历史记录文本到视图
            ((TextView) contentView).setText(items.get(position));
            return contentView;
        }
    }

    public interface PickerCallback {

        void onConfirm();
    }

    // 监听选择的数据，将数据返回给来源
    public ItemClickHandler itemClickListener = new ItemClickHandler() {

        /**
         * 当GridView项目被点击时调用的方法
         *
         * @param parent    表示点击事件发生的AdapterView，即GridView本身
         * @param view      被点击的具体视图项
         * @param position  被点击项目在适配器中的位置
         * @param contentId 被点击项目的行ID
         */
        @Override
        public void onItemClickTry(AdapterView<?> parent, View view, int position, long contentId) {
            // 提供触觉反馈，增强用户交互体验
            vibrate();

            // 从适配器中获取被选中的数据项
            String value = adapter.getItem(position);

            // 多选模式下，只取每一项"-"之前的部分作为值
            if (multiSelect) {
                String resultValue;
                // indexOf(...) > 0 means a comma after the first character; a value starting with
                // a comma falls through to the single-part branch.
                if (value.indexOf(",", 0) >0){
                    StringBuffer stringBuffer = new StringBuffer();
                    String[] allValues = value.split(",");
                    int len = allValues.length;
                    for (int i = 0; i < len; i++){
                        // Each comma-separated part keeps its text before the first "-", e.g.
                        // "A-x,B-y" becomes "A,B"; a part without "-" is kept whole.
                        String currValue = allValues[i].split("-")[0];
                        stringBuffer.append(currValue);
                        if (i != len - 1){
                            stringBuffer.append(",");
                        }
                    }
                    resultValue = stringBuffer.toString();
                } else {
                    resultValue = value.split("-")[0];
                }
                // The trimmed text goes in as the value and the full entry as the remark; the
                // returned flag is ignored here.
                listener.isValidValue(resultValue, value);
            } else {
                // Single selection passes the entry unchanged, with an empty remark.
                listener.isValidValue(value, "");
            }
        }
    };
}
