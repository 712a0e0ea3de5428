/*
 * Posted from DeleteConfirmCallback to show, on the UI thread, a dialog asking whether to delete
 * the selected adjuncts. Its positive button hands over to ConfirmDeleteClickListener, while the
 * negative button only closes the dialog.
 */
package com.lorvetec.common.activity;

import androidx.appcompat.app.AlertDialog;

import com.lorvetec.common.R;

class ShowConfirmDialogTask implements Runnable {
    final DeleteConfirmCallback callback;

    ShowConfirmDialogTask(DeleteConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The message counts the items, e.g. three selected items give "是否删除当前选择的3个附件？".
        new AlertDialog.Builder(callback.owner)
                .setTitle(callback.owner.getResources().getString(R.string.app_name))
                .setMessage("是否删除当前选择的" + Integer.toString(callback.items.size()) + "个附件？")
                .setPositiveButton("删除", new ConfirmDeleteClickListener(this))
                .setNegativeButton("取消", null)
                .show();
    }
}
