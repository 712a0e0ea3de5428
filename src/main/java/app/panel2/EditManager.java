/*
 * Builds, tracks and closes the editing panel for a field. createPanelWithListener picks a panel
 * type through createPanel from the field's format, letting the table's column type force date or
 * time handling. It then applies the title, content and callback, and for dictionary and tree
 * formats the dictionary data. showPanel shows the result only inside a FragmentActivity. The
 * static current and pending fields hold at most one session each, so creating a new panel
 * overwrites the previous reference, and unregister or closeCurrent clear it again.
 */
package app.panel2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.dialog.DialogUtils;
import app.grid.ValueFormat;
import app.popup.HistoryManager;
import app.util.AppConfig;

import data.dict.NodeTree;

import app.config.ChildConfig;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 编辑管理器类
 * 负责管理编辑面板的创建、显示和生命周期控制
 * 支持多种字段格式的编辑功能，包括文本、数字、日期、下拉字典等
 */
public class EditManager {

    // 当前活动的编辑会话实例
    private static EditSession current;

    // 待处理的GPS坐标面板
    private static GpsCoordinatePanel pending;

    /**
     * 显示编辑面板
     *
     * @param view 触发编辑面板显示的TextView视图
     * @param field 字段描述信息
     * @param value 字段当前值
     * @param callback 编辑回调接口
     * @param dictionaries 字典数据
     * @return 是否成功显示面板
     */
    public static boolean showPanel(TextView view, FieldDefinition field, String value,
                                           EditCallback callback, NodeTree dictionaries) {
        // 获取当前上下文环境
        Context context = view.getContext();

        // 检查上下文是否为FragmentActivity的实例
        if (!(context instanceof FragmentActivity)) {
            // 如果不是FragmentActivity类型，则提示用户当前页面无法弹出面板
            Toast.makeText(context, "当前页面无法弹出面板,面板只能在FragmentActivity 显示",
                    Toast.LENGTH_LONG).show();
            // showIn takes a FragmentActivity, so any other context is refused with a toast before
            // a panel is created.
            return false;
        }

        // 创建编辑面板并显示
        EditSession panel = createPanelWithListener(context, field, value, callback, dictionaries);
        // Uses the view's own context, which was just checked to be a FragmentActivity.
        panel.showIn((FragmentActivity) view.getContext());
        return true;
    }

    /**
     * 根据字典数据状态显示相应的错误提示
     *
     * @param context 上下文环境，用于显示对话框
     * @param dictionaries 字典数据对象，包含数据状态信息
     * @return 如果有错误提示显示则返回true，否则返回false
     */
    public static boolean showErrorIfNeeded(Context context, NodeTree dictionaries) {
        // Each sentinel NodeTree is matched by identity, so only those exact constant instances
        // produce a message; any other tree returns false and shows nothing.
        String message = "";

        // 检查字典数据状态，并生成相应的错误消息
        if(NodeTree.NULL == dictionaries){
            message = "没有获取到字典表，请检查字典表是否已经在数据结构中注册。";
        } else if (NodeTree.EMPTY == dictionaries){
            message = "没有获取到字典项，请检查字典表内是否配置相应的字典数据。";
        } else if(NodeTree.EMPTY_PARENT == dictionaries){
            message = "该字段属于级联字段，录入时请保证父级字段有值。";
        } else if(NodeTree.SIZEMORETHAN3000 == dictionaries){
            message = "该字段字典项超过30000项，请检查字典表配置是否正确。";
        }

        // 如果有错误消息，显示确认对话框并返回true
        if(!TextUtils.isEmpty(message)){
            // The dialog title is the root directory name, and its only button just dismisses.
            DialogUtils.showConfirmWithListener(context, AppConfig.getInstance().getRootDirName(),
                    message, new DialogUtils.ClickHandler() {
                        @Override
                        public void onHandle(View view, Dialog dialog) throws Exception {
                            dialog.dismiss();
                        }
                    });
            return true;
        }

        return false;
    }

    /**
     * 关闭当前活动的编辑面板
     *
     * @return 返回面板关闭操作的结果，如果没有活动面板则返回false
     */
    public static boolean closeCurrent() {
        // 检查是否有待关闭的面板
        GpsCoordinatePanel taskPanel = pending;
        // A pending GPS panel takes priority, and only one panel is closed per call; the reference
        // is dropped even when close reports false.
        if (taskPanel != null) {
            boolean closed = taskPanel.close();
            pending = null;
            return closed;
        }

        // 检查是否有当前活动的面板，如果有则关闭
        EditSession ep = current;
        // The current session follows the same rule: the reference is cleared whatever close
        // returns.
        if (ep != null) {
            boolean closed = ep.close();
            current = null;
            return closed;
        }

        // 没有活动面板可供关闭
        return false;
    }

    /**
     * 关闭当前活动的编辑面板
     * 如果当前存在活动的编辑面板，则将其关闭
     */
    public static void closeActive() {
        // 获取当前活动的编辑面板
        EditSession ep = current;
        // 检查当前面板是否为BasePanelFragment类型，如果是则关闭它
        if (ep instanceof BasePanelFragment) ((BasePanelFragment) ep).dismiss();
    }

    /**
     * 取消注册编辑会话
     * 用于在编辑会话完成时清除引用
     *
     * @param ep 要取消注册的编辑会话对象
     */
    public static void unregister(EditSession ep) {
        // 检查当前编辑会话是否存在且与要取消注册的会话相同
        if (current != null && current == ep) {
            // 清除当前编辑会话的引用
            current = null;
        }
    }

    /**
     * 创建历史记录面板
     * 根据给定的字段和字段键创建一个带有历史记录功能的选择面板
     *
     * @param defw 字段定义对象
     * @param title 历史记录对应的字段键
     * @return 配置好的历史记录面板实例
     */
    public static CellPicker createHistoryPanel(FieldDefinition defw, String title) {
        // 创建新的选择面板实例
        CellPicker panel = new CellPicker();

        // 设置当前编辑面板为新创建的面板
        current = panel;

        // 判断字段是否支持多选
        boolean isMultiSelect = hasMultiSelect(defw);

        // 根据字段键获取对应的历史记录数据
        ArrayList<String> records = HistoryManager.getInstance().getHistory(title);

        // 配置面板的字段键名
        panel.setFieldKey(title);

        // 配置面板的记录数据
        panel.setRecords(records);

        // 设置面板是否支持多选
        panel.setMultiSelect(isMultiSelect);

        // 根据是否多选设置列表的列数
        final int gridCols = isMultiSelect ? 1 : 3;
        // Multi-select fields show one entry per row and others three per row. The panel was
        // registered as current before any of this configuration, so closeCurrent can reach it at
        // once.
        panel.setColumns(gridCols);

        // 返回配置好的面板实例
        return panel;
    }

    /**
     * 根据不同的值格式创建相应的编辑会话
     *
     * @param context 上下文对象，用于创建视图
     * @param format 值的格式枚举，决定创建哪种类型的编辑会话
     * @param defw 字段配置信息，用于配置编辑会话
     * @return 创建好的编辑会话实例
     */
    public static EditSession createPanel(Context context, ValueFormat format, FieldDefinition defw) {
        // 字段在表结构中配置为日期或时间类型时，按对应的日期时间格式处理
        Iterator<ChildConfig> iterator = DatabaseManager.getInstance().getTable(defw.shortName).getTable().getRelations().iterator();
        // Compares names case-insensitively against every relation of the field's table and does
        // not stop at the first match, so the last matching relation decides. Types other than
        // datetime, date or time leave the incoming format untouched.
        while (iterator.hasNext()){
            ChildConfig next = iterator.next();
            if (defw.name.toLowerCase().equals(next.getName().toLowerCase())) {
                switch (next.getType().toLowerCase()) {

                    case "datetime":
                        format = ValueFormat.UniValueFormatDateAndTime;
                        break;
                    case "date":
                        format = ValueFormat.UniValueFormatDate;
                        break;
                    case "time":
                        format = ValueFormat.UniValueFormatTime;
                        break;
                }
            }
        }

        // 创建编辑会话实例
        EditSession ep;
        // 根据不同的值格式创建相应的编辑会话
        switch (format) {
            // 字典格式值，创建选择面板编辑会话
            case UniValueFormatLevelDictionary:
            case UniValueFormatNoLevelDictionary:
                // Both dictionary formats share the choice panel; createPanelWithListener fills in
                // its data afterwards.
                ep = new ChoicePanelFragment();
                break;
            case UniValueFormatTreeCategorg:
                ep = new TreeCategoryPanel();
                break;
            // GPS坐标格式值，创建GPS坐标面板
            case UniValueFormatGPSX:
            case UniValueFormatGPSY:
            case UniValueFormatGPSZ:
                // The GPS panel comes from a factory that takes the context rather than from a
                // plain constructor.
                ep = GpsCoordinatePanel.create(context);
                break;
            // 整数和小数格式值，创建数字编辑会话
            case UniValueFormatInt:
            case UniValueFormatDouble:
                // Any format reaching this case other than Int is Double, so it maps to
                // TYPE_DOUBLE and enables the point key; Int maps to TYPE_INTEGER.
                ep = new AutoSaveSession();
                ((AutoSaveSession) ep).setInputType(format != ValueFormat.UniValueFormatInt
                        ? AutoSaveSession.TYPE_DOUBLE : AutoSaveSession.TYPE_INTEGER);
                break;
            // 日期时间格式值，创建日期时间面板
            case UniValueFormatDateAndTime:
            case UniValueFormatDate:
            case UniValueFormatTime:
                ep = new DateTimePanel();
                DateTimePanel dateTimePicker = (DateTimePanel) ep;
                // The format here may be the one overridden by the loop above, e.g. a field whose
                // column type is "date" gets type 2 even if its own format was something else.
                dateTimePicker.setType(getDateFormatType(format));
                dateTimePicker.setConfig(defw);
                break;
            // 默认情况，创建文本编辑会话
            default:
                // Every other format, including any not listed above, falls back to free-text
                // entry in a dialog.
                ep = new TextPanelDialog(context);
        }

        // 保存当前编辑会话引用
        current = ep;

        // 返回创建的编辑会话实例
        return ep;
    }


    /**
     * Title, content and listener are set before any format-specific setup. TextPanelDialog reads
     * title and content only when it is created, so they must be in place before showIn.
     */
    public static EditSession createPanelWithListener(Context context, FieldDefinition defw,
                                           String value, EditCallback callback,
                                           NodeTree dictionaries) {

        // 获取字段的值格式并创建相应的编辑会话
        final ValueFormat format = defw.getUniFormat();
        // createPanel may switch the format to a date type, but the checks below use the
        // unmodified format from getUniFormat. Pairing them with instanceof keeps dictionary setup
        // off a panel that the loop turned into a DateTimePanel.
        final EditSession ep = createPanel(context, format, defw);
        ep.setTitle(defw.alias);
        ep.setContent(value);
        ep.setListener(callback);

        if ((format == ValueFormat.UniValueFormatLevelDictionary || format == ValueFormat.UniValueFormatNoLevelDictionary)
                && ep instanceof ChoicePanelFragment) {
            final ChoicePanelFragment panel = (ChoicePanelFragment) ep;
            // The data source is set even when an error dialog follows, but the choice mode is
            // applied only when the dictionary passed the sentinel checks; grid columns come from
            // the separator type in every case.
            panel.setDataSource(dictionaries);
            boolean hasError = showErrorIfNeeded(context, dictionaries);
            if(!hasError){
                int choiceMode = getChoiceMode(defw);
                panel.setChoiceMode(choiceMode);
            }
            panel.setGridColumns(defw.getSeparatorType());
        }
        if (format == ValueFormat.UniValueFormatTreeCategorg && ep instanceof TreeCategoryPanel) {
            TreeCategoryPanel panel = (TreeCategoryPanel) ep;
            ((TreeCategoryPanel) ep).setDictionaryRepository(dictionaries);
            // Tree categories get the dictionary and use the separator type as their display type,
            // with no error dialog.
            panel.setType(defw.getSeparatorType());
        }

        return ep;
    }

    /**
     * 根据字段信息获取字典选择模式
     * 判断字段是否为多选字段，并返回相应的选择模式
     *
     * @param defw 字段配置对象，包含字段的表名和字段名信息
     * @return 多选字段返回1，否则返回ChoicePanelFragment.CHOICE_MODE_DEFAULT
     */
    private static int getChoiceMode(FieldDefinition defw) {
        // 默认选择模式
        int choiceMode = ChoicePanelFragment.CHOICE_MODE_DEFAULT;

        // 根据字段名称获取对应的数据库图层
        FeatureLayer tableLayer = DatabaseManager.getInstance().findTable(defw.shortName);

        // 判断该字段是否为多选字段，如果是则设置为多选模式
        if (tableLayer.getTable().isMultiSelectField(defw.name)) {
            // 如果是多选字段，设置为多选模式
            choiceMode = 1;
        }
        return choiceMode;
    }

    /**
     * 判断字段定义是否支持多选
     *
     * @param defw 字段定义对象,包含表名和字段名信息
     * @return 如果字段支持多选返回true,否则返回false
     */
    private static boolean hasMultiSelect(FieldDefinition defw) {
        // 根据字段短名称获取对应的要素图层
        FeatureLayer tableLayer = DatabaseManager.getInstance().findTable(defw.shortName);
        // 如果存在对应的表图层,则检查字段是否支持多选
        if (tableLayer != null) {
            // A missing table counts as single-select, which gives three grid columns in
            // createHistoryPanel.
            return tableLayer.getTable().isMultiSelectField(defw.name);
        }
        return false;
    }

    /**
     * Only resets the reference; it does not close the pending panel.
     */
    public static void clearPending() { pending = null; }

    /**
     * 注册当前的编辑会话
     */
    public static void register(EditSession session) { current = session; }


    /**
     * Returns null once the session has been closed through closeCurrent or unregistered.
     */
    public static EditSession getCurrent() { return current; }

    /**
     * 根据给定的值格式获取对应的日期格式类型标识
     * 此方法用于确定日期显示的格式,包括仅日期、仅时间或日期和时间都显示
     *
     * @param format 值格式枚举,用于指定需要获取的日期格式类型
     * @return 返回对应的日期格式类型标识,2表示仅日期,1表示仅时间,3表示日期和时间,其他格式为0
     */
    public static int getDateFormatType(ValueFormat format) {
        // Any other format maps to 0; createPanel passes only the three date formats.
        switch (format) {
            case UniValueFormatDate:
                // 仅日期
                return 2;
            case UniValueFormatTime:
                // 仅时间
                return 1;
            case UniValueFormatDateAndTime:
                // 日期和时间都显示
                return 3;
            default:
                return 0;
        }
    }


}
