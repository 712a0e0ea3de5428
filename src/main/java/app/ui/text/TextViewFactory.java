/*
 * Builds styled TextViews and turns stored row values into display text. Every view builder ends
 * in applyStyle. formatValue converts a raw value with the field's number rules or its dictionary
 * tree, and passes underscore-coded values to mapCodeNames. getStateDrawable maps a numeric state
 * to a background colour.
 */
package app.ui.text;

import app.callback.ViewClickHandler;
import app.celledit2.HistoryEditText;
import app.db.DataRow;
import app.db.FieldDefinition;
import app.db.FieldKind;
import app.grid.ValueFormat;
import data.dict.NodeTree;
import data.dict.TreeNode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewFactory {

    private static TextView createReadOnlyEditText (Context context, TextStyle style) {
        // Input type TYPE_NULL and disabled focus keep the keyboard from opening, while clicks
        // still reach the listener the caller sets. Long values are cut with an ellipsis at the
        // end.
        EditText editText = new HistoryEditText(context);
        editText.clearFocus();
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setSingleLine(true);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(editText, style);
        return editText;
    }

    private static TextView createSingleLineTextView (Context context, TextStyle style) {
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(textView, style);
        return textView;
    }

    public static TextView createTextView (Context context, TextStyle style) {
        TextView textView = new TextView(context);
        applyStyle(textView, style);
        return textView;
    }

    public static TextView createClickableTextView (Context context, TextStyle style, ViewClickHandler handler) {
        TextView view;

        // With a handler, the view is the read-only HistoryEditText that carries the listener. A
        // null handler gives a plain single-line TextView with no listener.
        if (null != handler) {
            view = createReadOnlyEditText(context, style);
            view.setOnClickListener(handler);
        } else {
            view = createSingleLineTextView(context, style);
        }

        return view;
    }

    public static Drawable getStateDrawable (int state, boolean changed) {
        Drawable drawable;
        // Only state 2 looks at changed: changed gives its own colour, and unchanged gives white
        // like state 0. States 1 and 3 share one colour, and any other state returns null, so
        // callers must handle a missing drawable.
        switch (state) {
            case 2:
                if (changed) {
                    ColorDrawable valueCd = new ColorDrawable(0x38ed0000);
                    drawable = valueCd;
                } else {
                    ColorDrawable valueCd = new ColorDrawable(Color.WHITE);
                    drawable = valueCd;
                }
                break;
            case 1:
                ColorDrawable valueCd = new ColorDrawable(0xfff4f5f9);
                drawable = valueCd;
                break;
            case 3:
                ColorDrawable drawableA = new ColorDrawable(0xfff4f5f9);
                drawable = drawableA;
                break;
            case 0:
                ColorDrawable drawableN = new ColorDrawable(Color.WHITE);
                drawable = drawableN;
                break;
            default :
                drawable = null;
                break;
        }
        return drawable;
    }

    public static String formatValue (
            DataRow row,
            FieldDefinition field
    ) {
        // Number fields only pass through trimDecimal. The dictionary lookup runs only for
        // non-empty values on fields that have a dictionary, and it returns the raw value when the
        // row has no related tree.
        String value = row.getString(field.name);

        if (field.isNumeric()) {
            return field.trimDecimal(value);
        } else if (!value.isEmpty() && field.hasDictionary()) {
            NodeTree tree = row.getRelatedRows(field);
            if (tree == null) return value;

            if (field.getUniFormat() == ValueFormat.UniValueFormatTreeCategorg) {
                return TextUtils.isEmpty(value) ? value : mapCodeNames(value,tree);
            }

            // A single code is looked up directly. Tree-category fields show only the node name,
            // and other fields show code-name unless code and name are equal, so 01 with the name
            // Oak gives 01-Oak. An unknown code is left as it is.
            if (value.indexOf(",") < 0) {
                TreeNode node = tree.getNode(value);
                if (node != null) {
                    String valueName = node.name;
                    if (field.fieldType == FieldKind.FIELD_TYPE_TREE_CATEGORY) {
                        value =valueName;
                    } else if (!value.equals(valueName)) {
                        value += "-" + valueName;
                    }
                }
            } else {
                // For a list, each key found in the tree adds node.code-node.name, so 01,02 with
                // the names Oak and Pine gives 01-Oak,02-Pine. Keys that are not found add
                // nothing.
                StringBuffer sb = new StringBuffer();
                String[] keys = value.split(",");
                final int keyCount = keys.length;
                for (int i=0;i < keyCount;i++) {
                    TreeNode node = tree.getNode(keys[i]);
                    if (node != null) {
                        sb.append(node.code);
                        sb.append("-");
                        sb.append(node.name);
                        if (i != keyCount - 1) {
                            sb.append(",");
                        }
                    }
                }
                value = sb.toString();
            }
        }
        return value;
    }

    /**
     * Splits the value at commas, splits each entry at underscores, and looks up the second part
     * with findNode. It appends the first part and the node name with no separator, so a_01,b_02
     * with the names Oak and Pine gives aOakbPine. An entry with no underscore or an unknown node
     * adds nothing, and any parts after the second are ignored.
     */
    public static String mapCodeNames(String code,NodeTree tree) {
        final String dataSplit = ",";
        final String codeSplit = "_";
        String[] keys = code.split(dataSplit);
        //遍历数组
        StringBuilder codeName = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String[] list = keys[i].split(codeSplit);
            //判断数组是否为空
            if(null != list && list.length > 1){
                TreeNode node = tree.findNode(list[1]);
                if (node != null) {
                    codeName.append(list[0]);
                    codeName.append(node.name);
                }
            }
        }
        return new String(codeName);
    }



    /**
     * setTextSize(float) reads the size in scaled pixels. Bold is drawn with the paint's fake
     * bold, not a bold typeface.
     */
    private static void applyStyle (TextView textView, TextStyle style) {
        textView.setTextSize(style.getTextSize());
        textView.setTextColor(style.getTextColor());
        textView.getPaint().setFakeBoldText(style.isBold());
        textView.setGravity(style.getGravity());
        textView.setBackgroundColor(style.getBackgroundColor());
    }

}
