/*
 * Returns cell type 0 for every input, which is the code CellFactory builds a TextCellView for.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;

import app.form3.FormCell;

/**
 * Cell类型判断
 */
public final class CellTypeResolver {

    public static int resolveCellType(FormCallback provider, Context context, FormCell rowCell) {
        return 0;
    }

}
