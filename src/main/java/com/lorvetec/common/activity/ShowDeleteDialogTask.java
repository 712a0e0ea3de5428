/*
 * Posted from DeleteCheckCallback to open the owner's delete dialog on the UI thread for the
 * long-pressed item list.
 */
package com.lorvetec.common.activity;

class ShowDeleteDialogTask implements Runnable {
    final DeleteCheckCallback callback;

    ShowDeleteDialogTask(DeleteCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.itemListener.owner.showDeleteDialog(callback.items);
    }
}
