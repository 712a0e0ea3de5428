/*
 * Runnable that shows a dictionary load failure on the SwitchCell of a DictionaryLoadCallback,
 * combining the cell's title with the message it was given.
 */
package com.lorvetec.common.formview.view;

class ShowLoadErrorTask implements Runnable {
    final String message;
    final DictionaryLoadCallback callback;

    ShowLoadErrorTask(DictionaryLoadCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.switchCell.showError("【" + callback.switchCell.cell.getTitle() + "】获取字典失败：" + message);
    }

}
