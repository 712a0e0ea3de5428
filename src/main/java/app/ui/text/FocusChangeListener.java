/*
 * Callback that receives a view and whether it has just gained or lost focus.
 */
package app.ui.text;

import android.view.View;

public interface FocusChangeListener {
    public void onFocusChange(View view,boolean hasFocus);
}
