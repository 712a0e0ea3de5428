/*
 * Receives the adjunct model's answer to the pre-delete check for the multi-select delete and
 * carries the owner, selected items and model on to ShowConfirmDialogTask and
 * ConfirmDeleteClickListener.
 */
package com.lorvetec.common.activity;

import app.callback.ResultHandler;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.util.List;

class DeleteConfirmCallback extends ResultHandler<Boolean> {
    final ShowAdjunctListActivity owner;
    final List items;
    final IAdjunctModel model;

    DeleteConfirmCallback(ShowAdjunctListActivity owner, List items, IAdjunctModel adjunctModel) {
        this.owner = owner;
        this.items = items;
        this.model = adjunctModel;
    }

    @Override
    protected void onResult(int code, String msg, Boolean result) throws Exception {
        // Only an explicit false continues to the dialog; null or true stops here.
        if (result == null || result) {
            return;
        }
        // A destroyed activity has no window for a dialog, so the result is dropped.
        if (owner.isDestroyed()) {
            return;
        }
        owner.runOnUiThread(new ShowConfirmDialogTask(this));
    }
}
