/*
 * Maps a numeric cell type code to a new BaseCellView subclass and passes the context, flags and
 * row height to its constructor. Some codes share a class and differ only by a follow-up setter
 * that receives the type code itself. A few cell classes are built without flags, and codes with
 * no case give null.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;

/**
 * Cell视图创建
 */
public class CellFactory {

    /**
     * Returns null for any type that has no case here, such as 14, 16, 17 and 19–99, so callers
     * must handle null.
     */
    public static BaseCellView createCell(Context ctx, int type, int flags, int height) {
        BaseCellView cellView;
        switch (type) {
            case 0:
                cellView = new TextCellView(ctx, flags, height);
                break;
            case 1:
                cellView = new TemplateTextCellView(ctx, flags, height);
                break;
            case 2:
                // Type 2 gets a NumberCellView with no setNumberType call, unlike type 3 below.
                cellView = new NumberCellView(ctx, flags, height);
                break;
            case 3:
                cellView = new NumberCellView(ctx, flags, height);
                ((NumberCellView) cellView).setNumberType(type);
                break;
            case 4:
                cellView = new SwitchCell(ctx, flags, height);
                break;
            case 5:
                cellView = new DictionaryCell(ctx, flags, height);
                break;
            case 6:
                cellView = new DictSingleSelectView(ctx, flags, height);
                break;
            case 7:
                cellView = new GpsCellView(ctx, flags, height);
                break;
            case 8:
                // Codes 8, 9 and 10 all give a DateCellView without a setDateType call; only code
                // 11 calls it, passing 11.
                cellView = new DateCellView(ctx, flags, height);
                break;
            case 9:
            case 10:
                cellView = new DateCellView(ctx, flags, height);
                break;
            case 11:
                cellView = new DateCellView(ctx, flags, height);
                ((DateCellView) cellView).setDateType(type);
                break;
            case 12:
                // SplitLineCell, TextCellView2, AdjunctView, CreateFieldCellView and
                // DynamicSplitBarCell are built without the flags argument.
                cellView = new SplitLineCell(ctx, height);
                break;
            case 13:
                cellView = new TextCellView2(ctx, height);
                break;
            case 15:
                cellView = new DictMultiSelectView(ctx, flags, height);
                break;
            case 18:
                cellView = new AdjunctView(ctx, height);
                break;
            case 100:
                cellView = new CreateFieldCellView(ctx, height);
                break;
            case 101:
                cellView = new TemplateDictionaryCell(ctx, flags, height);
                break;
            case 102:
                cellView = new DynamicSplitBarCell(ctx, height);
                break;
            default:
                cellView = null;
                break;
        }
        return cellView;
    }

}
