/*
 * Base for list item click listeners that ignores a repeat click on the same adapter position
 * within BitUtil.CLICK_WAIT_TIME milliseconds and then runs onItemClickTry. Exceptions go to
 * onError, and to defErrorHandle when onError returns false. The check compares positions only, so
 * a new item shown at the same position is throttled too.
 */
package app.callback;

import android.view.View;
import android.widget.AdapterView;

import com.calvira.dradavo.error.ErrorHandler;

import core.BitUtil;

public abstract class ItemClickHandler extends ErrorHandler implements  AdapterView.OnItemClickListener {
    private long lastClickTime = 0;
    private int lastPosition = -1;

    @Deprecated
    @Override
    final public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        final long current = System.currentTimeMillis();

        //同一个位置，CLICK_WAIT_TIME 内不重复执行
        if(position == lastPosition && current - lastClickTime < BitUtil.CLICK_WAIT_TIME) {
            return;
        }

        try {

            lastPosition = position;
            lastClickTime = current;

            onItemClickTry(parent, view, position, id);
        } catch (Exception ex) {
            ex.printStackTrace();

            if (!onError(ex, view.getContext(),view))
                defErrorHandle(ex, view.getContext(), view);
        }
    }

    abstract public void onItemClickTry(final AdapterView<?> parent, final View view, final int position, final long id) throws Exception;

}
