/*
 * Receives the adjunct model's answer to the pre-delete check for a long-pressed item and, on a
 * false answer, posts a ShowDeleteDialogTask.
 */
package com.lorvetec.common.activity;

import app.callback.ResultHandler;

import java.util.List;

class DeleteCheckCallback extends ResultHandler<Boolean> {
    final AdjunctItemListener itemListener;
    final List items;

    DeleteCheckCallback(AdjunctItemListener itemListener, List items) {
        this.itemListener = itemListener;
        this.items = items;
    }

    @Override
    protected void onResult(int i, String s, Boolean isAllow) throws Exception {
        // Only an explicit false goes on; null or true ends here without a dialog.
        if (isAllow == null || isAllow) {
            return;
        }
        if (itemListener.owner.isDestroyed()) {
            return;
        }
        // Posting keeps dialog creation on the UI thread, whatever thread delivers the result.
        itemListener.owner.runOnUiThread(new ShowDeleteDialogTask(this));
    }
}
