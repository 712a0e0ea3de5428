/*
 * Base for view click listeners that drops a second click on the same View within
 * BitUtil.CLICK_WAIT_TIME ms and runs onClick_try. Exceptions go to onError, and then to
 * defErrorHandle when onError returns false.
 */
package app.callback;

import android.view.View;

import com.calvira.dradavo.error.ErrorHandler;

import core.BitUtil;

public abstract class ViewClickHandler extends ErrorHandler implements View.OnClickListener {

    private View click_view;
    private long click_time=0L;

    @Deprecated
    @Override
    final public void onClick(View view) {
        final long current = System.currentTimeMillis();

        //同一个按钮，CLICK_WAIT_TIME 内不重复执行
        if(view == click_view
                && current - click_time < BitUtil.CLICK_WAIT_TIME)  {
            return ;
        }

        try {
            // The view and time are stored before the callback, so a click that throws still
            // starts the window. A click on another view replaces the stored view and always runs.
            click_view = view;
            click_time = current;

            onClick_try(view);
        } catch (Exception ex) {
            ex.printStackTrace();

            if (!onError(ex, view.getContext(), view))
                defErrorHandle(ex, view.getContext(), view);
        }


    }

    abstract public void onClick_try(View view) throws Exception;



}
