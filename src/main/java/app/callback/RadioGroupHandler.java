/*
 * Base for radio group listeners that runs onRadioCheckedTry and sends exceptions to onError, and
 * then to defErrorHandle when onError returns false.
 */
package app.callback;

import android.widget.RadioGroup;

import com.calvira.dradavo.error.ErrorHandler;

import core.BitUtil;

public abstract class RadioGroupHandler extends ErrorHandler implements
        RadioGroup.OnCheckedChangeListener {

    private long lastClickTime = 0;

    @Deprecated
    @Override
    final public void onCheckedChanged(RadioGroup group, int checkedId) {
        final long current = System.currentTimeMillis();

        //任意选项，CLICK_WAIT_TIME 内不重复执行
        if (current - lastClickTime < BitUtil.CLICK_WAIT_TIME) {
            return;
        }

        try {

            lastClickTime = current;

            onRadioCheckedTry(group, checkedId);
        } catch (Exception ex) {
            ex.printStackTrace();

            if (!onError(ex, group.getContext(), group))
                defErrorHandle(ex, group.getContext(), group);
        }
    }

    abstract public void onRadioCheckedTry(RadioGroup group, int checkedId) throws Exception;
}
