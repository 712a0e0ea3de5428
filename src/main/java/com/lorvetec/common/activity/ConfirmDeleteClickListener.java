/*
 * Positive-button handler of the confirm dialog from ShowConfirmDialogTask that deletes the batch
 * chosen in ShowAdjunctListActivity.deleteSelected, reaching the owner, model and items through
 * the task's DeleteConfirmCallback.
 */
package com.lorvetec.common.activity;

import android.content.DialogInterface;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import bean.AdjunctDataBean;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    final ShowConfirmDialogTask task;

    ConfirmDeleteClickListener(ShowConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdjunctDataBean bean = task.callback.owner.selector.getDataBean();
        IAdjunctModel adjunctModel = task.callback.model;
        // The outcome goes to the owner's deleteCallback, which leaves manage mode or shows the
        // returned message.
        adjunctModel.deleteAdjuncts(task.callback.owner, bean, task.callback.items, task.callback.owner.deleteCallback);
    }
}
