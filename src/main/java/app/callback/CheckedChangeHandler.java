/*
 * Base for compound-button listeners that drops a repeat toggle of the same button within
 * BitUtil.CLICK_WAIT_TIME milliseconds. Any exception from the subclass's onCheckedChangedTry goes
 * to the inherited error handling: onError is asked first, and defErrorHandle runs only when
 * onError returns false.
 */
package app.callback;

import android.content.Context;
import android.widget.CompoundButton;

import com.calvira.dradavo.error.ErrorHandler;

import core.BitUtil;

public abstract class CheckedChangeHandler extends ErrorHandler implements CompoundButton.OnCheckedChangeListener {

    private long lastClickTime = 0;
    private CompoundButton lastButton;

    @Deprecated
    @Override
    final public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        final long current = System.currentTimeMillis();

        //同一个按钮，CLICK_WAIT_TIME 内不重复执行
        if(lastButton == button && current - lastClickTime < BitUtil.CLICK_WAIT_TIME) {
            return;
        }

        try {
            // The button and time are stored before the callback runs, so a toggle that throws
            // still starts the wait window. A different button does not match the stored one, so
            // toggling A and then B right away runs both.
            lastButton = button;
            lastClickTime = current;

            onCheckedChangedTry(button, isChecked);
        } catch (Exception ex) {
            ex.printStackTrace();
            Context context = button.getContext();

            if (!onError(ex,context, button))
                defErrorHandle(ex, context, button);
        }
    }


    abstract public void onCheckedChangedTry(CompoundButton button, boolean isChecked) throws Exception;
}
