package builder;

import android.text.TextUtils;

import app.form3.Form;
import app.form3.FormCell;
import app.form3.FormCellManager;

import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;
import com.lorvetec.common.biz.pointquery.bean.FieldBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a read-only result form from a layer's field list (point query), one cell per shown
 * field, and an attachment cell per file type that the queried record has attachments in.
 */
public class FormBuilder {

    /**
     * @param tableId   layer table id, used as the form code
     * @param layerName layer name, used as the form name
     * @param fields    the layer's fields, in display order
     */
    public static Form create(String tableId, String layerName, List<FieldBean> fields) {
        Form form = new Form(layerName, tableId);
        List<FormCell> cells = new ArrayList<>();
        for (FieldBean field : fields) {
            if (field == null || TextUtils.isEmpty(field.getS_FIELDNAME()) || !isShown(field)) {
                continue;
            }
            String title = TextUtils.isEmpty(field.getS_FIELDALIASNAME()) ? field.getS_FIELDNAME() : field.getS_FIELDALIASNAME();
            cells.add(new FormCell(cellType(field.getS_DATATYPE()), title, field.getS_FIELDNAME()));
        }
        FormCellManager cellManager = new FormCellManager();
        cellManager.setCells(cells);
        form.addChild(cellManager);
        form.setReadOnly(true);
        return form;
    }

    /**
     * Gives the form one attachment cell per file type that the record has attachments in (the
     * type as key and title), in place of the cells of the record shown before.
     */
    public static void bindAdjunct(IAdjunctModel adjunctModel, Form form) {
        if (adjunctModel == null || form == null || form.getChild(0) == null) {
            return;
        }
        FormCellManager cellManager = form.getChild(0);
        List<FormCell> cells = new ArrayList<>();
        for (FormCell cell : cellManager.getCells()) {
            if (cell.getType() != FormCell.CELL_TYPE_ADJUNCT) {
                cells.add(cell);
            }
        }
        for (Map.Entry<String, List<IAdjunct>> type : adjunctModel.getAdjunctCache().entrySet()) {
            if (!type.getValue().isEmpty()) {
                cells.add(new FormCell(FormCell.CELL_TYPE_ADJUNCT, type.getKey(), type.getKey()));
            }
        }
        cellManager.setCells(cells);
    }

    /**
     * A field is hidden only when S_CANSHOW says so ("0", "N", "false").
     */
    private static boolean isShown(FieldBean field) {
        String canShow = field.getS_CANSHOW();
        if (TextUtils.isEmpty(canShow)) {
            return true;
        }
        canShow = canShow.trim().toLowerCase(Locale.ROOT);
        return !(canShow.equals("0") || canShow.equals("n") || canShow.equals("false"));
    }

    private static int cellType(String dataType) {
        if (TextUtils.isEmpty(dataType)) {
            return FormCell.CELL_TYPE_TEXT;
        }
        String type = dataType.toLowerCase(Locale.ROOT);
        if (type.contains("int") || type.contains("long") || type.contains("short")) {
            return FormCell.CELL_TYPE_INT;
        }
        if (type.contains("double") || type.contains("float") || type.contains("decimal") || type.contains("number")) {
            return FormCell.CELL_TYPE_DOUBLE;
        }
        if (type.contains("date") || type.contains("time")) {
            return FormCell.CELL_TYPE_DATE;
        }
        return FormCell.CELL_TYPE_TEXT;
    }
}
