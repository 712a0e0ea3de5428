/*
 * Handles a failed dictionary load on the UI thread. It hides the spinner, drops the result if the
 * user has since moved to another tab, and otherwise retries through loadDictionary until the
 * cell's counter reaches 3, then shows the error.
 */
package app.panel;

import android.view.View;

class GroupLoadFailRunnable implements Runnable {
    final GroupLoadCallback callback;
    final String error;

    GroupLoadFailRunnable(GroupLoadCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.panel.progressBar.setVisibility(View.GONE);
        if (!callback.panel.isCurrent(callback.cell)) {
            return;
        }
        // The success runnable resets this counter to 0, so only consecutive failures count.
        int attempts = callback.cell.nextCounter();
        if (attempts >= 3) {
            callback.panel.showError(callback.cell.getTitle() + "获取字典失败：" + error);
        } else {
            callback.panel.loadDictionary(callback.cell, callback.source);
        }

    }
}
