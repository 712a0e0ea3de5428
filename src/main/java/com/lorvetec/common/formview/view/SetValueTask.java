/*
 * Runnable that reapplies the value captured by a DictionaryLoadCallback to its SwitchCell,
 * translated through the loaded dictionary.
 */
package com.lorvetec.common.formview.view;

class SetValueTask implements Runnable {
    final DictionaryLoadCallback callback;

    SetValueTask(DictionaryLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.switchCell.setValue(this.callback.value);
    }
}
