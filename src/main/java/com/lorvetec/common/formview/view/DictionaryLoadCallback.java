/*
 * Receives the dictionary load for a SwitchCell. On success it installs the dictionary at once,
 * then posts SetValueTask to reapply the initial value. On failure it posts ShowLoadErrorTask with
 * the message.
 */
package com.lorvetec.common.formview.view;

import app.dictionary.ResultCallback;
import app.dictionary2.Dictionary;

class DictionaryLoadCallback implements ResultCallback<Dictionary> {
    final String value;
    final SwitchCell switchCell;

    DictionaryLoadCallback(SwitchCell switchCell, String value) {
        this.switchCell = switchCell;
        this.value = value;
    }

    @Override
    public void onSuccess(Dictionary result) {
        // Runs on the resolver's callback thread; only the value update is posted to the cell.
        this.switchCell.setDictionary(result);
        this.switchCell.post(new SetValueTask(DictionaryLoadCallback.this));
    }

    @Override
    public void onError(final String message) {
        this.switchCell.post(new ShowLoadErrorTask(DictionaryLoadCallback.this, message));
    }

}
