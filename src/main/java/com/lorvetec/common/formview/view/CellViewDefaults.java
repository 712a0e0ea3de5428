/*
 * Static fallbacks for cell behaviour. A click is never intercepted, and the default value is
 * always zero, whatever listener, view, cell or data source is passed in.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;

import app.form3.AdjunctDataSource;
import app.form3.FormCell;

public final class CellViewDefaults {

    public static boolean shouldInterceptClick(MzFormView.CellListener listener, BaseCellView view,
                                               FormCell cell, AdjunctDataSource dataSource) {
        return false;
    }

    public static int getDefaultValue(MzFormView.CellListener listener, Context context, FormCell cell) {
        return 0;
    }
}
