/*
 * Applies a loaded dictionary on the UI thread. A result for a tab that is no longer current is
 * dropped once the spinner is hidden. Otherwise the retry counter is reset, an empty dictionary
 * shows an error, and a non-empty one is marked loaded.
 */
package app.panel;

import android.view.View;

import app.dictionary2.Dictionary;

class GroupLoadSuccessRunnable implements Runnable {
    final GroupLoadCallback callback;
    final Dictionary dictionary;

    GroupLoadSuccessRunnable(GroupLoadCallback callback, Dictionary dictionary) {
        this.callback = callback;
        this.dictionary = dictionary;
    }

    @Override
    public void run() {
        callback.panel.progressBar.setVisibility(View.GONE);
        if (!callback.panel.isCurrent(callback.cell)) {
            return;
        }
        callback.cell.setCounter(0);
        boolean empty = dictionary.isEmpty();
        if (empty) {
            callback.panel.showError("未获取到 " + callback.cell.getTitle() + " 相关的字典项");
        } else {
            dictionary.markLoaded();
        }

        // Runs in both cases, so the previous tab's items are replaced in the adapter.
        callback.panel.showLoadedItems(dictionary);
    }
}
