/*
 * Receives the result of a dictionary load for one GroupPanel cell and posts it to the panel's
 * list view, so that the success and failure runnables update views on the UI thread.
 */
package app.panel;

import app.dictionary.ResultCallback;
import app.dictionary2.Dictionary;
import app.form3.AdjunctDataSource;
import app.form3.SingleChoiceCell;

class GroupLoadCallback implements ResultCallback<Dictionary> {
    final GroupPanel panel;
    final SingleChoiceCell cell;
    final AdjunctDataSource source;

    GroupLoadCallback(GroupPanel panel, SingleChoiceCell cell, AdjunctDataSource source) {
        this.panel = panel;
        this.cell = cell;
        this.source = source;
    }

    @Override
    public void onSuccess(Dictionary result) {
        panel.listView.post(new GroupLoadSuccessRunnable(this, result));
    }

    @Override
    public void onError(String error) {
        panel.listView.post(new GroupLoadFailRunnable(this, error));
    }
}
