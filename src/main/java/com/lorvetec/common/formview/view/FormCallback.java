/*
 * Contract a form calls to check read-only and edit rights and whether fields are required or
 * valid, to report field changes, and to choose, create and bind each cell's view.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.form3.AdjunctDataSource;
import app.form3.FormCell;

/**
 * 表单操作回调
 */
public interface FormCallback {

    boolean isReadOnly();

    boolean canEdit(BaseCellView cellView);

    boolean isFieldRequired(String tag, String text);

    boolean isFieldValid(String tag, String text);

    void notifyFieldChanged(String fieldName, String value);

    int getCellType(Context ctx, FormCell cell);

    View createCellView(Context ctx, ViewGroup parent, FormCell cell);

    void bindCellView(View cellView, FormCell cell, AdjunctDataSource data);

}
