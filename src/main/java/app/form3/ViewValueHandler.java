/*
 * Callback that lets a handler take over showing a field value in a view.
 */
package app.form3;

import android.view.View;

public interface ViewValueHandler {
    /**
     * @return true表示该View已处理value值显示
     * */
    boolean handle(View view, FieldValue value);
}
