/*
 * Callback invoked with the Android View that was clicked.
 */
package app.listener;

import android.view.View;

public interface ViewClickListener {
    void onClick(View v);
}
