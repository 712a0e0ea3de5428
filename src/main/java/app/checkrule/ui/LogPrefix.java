package app.checkrule.ui;

import android.view.View;

/**
 * View lookup for list rows.
 */
class LogPrefix {

    static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
