/*
 * Base for dialog button listeners that ignores a second press of the same button index within
 * BitUtil.CLICK_WAIT_TIME milliseconds. Any exception from onDialogClickTry goes straight to
 * defErrorHandle, with the context given at construction and a null view.
 */
package app.callback;

import android.content.Context;
import android.content.DialogInterface;

import com.calvira.dradavo.error.ErrorHandler;

import core.BitUtil;

public abstract class DialogClickHandler extends ErrorHandler implements DialogInterface.OnClickListener {

    private Context context;
    private long lastClickTime;
    private int lastWhich = -1;

    public DialogClickHandler(Context context){
        this.context = context;
    }

    @Deprecated
    @Override
    final public void onClick(final DialogInterface dialog, int which) {
        final long current = System.currentTimeMillis();

        //同一个按钮，CLICK_WAIT_TIME 内不重复执行
        if(which == lastWhich && current - lastClickTime < BitUtil.CLICK_WAIT_TIME) {
            return;
        }

        try {
            // The index and time are stored before the callback, so a press that throws still
            // starts the window. Unlike the other handlers, onError is never asked here.
            lastWhich = which;
            lastClickTime = current;
            onDialogClickTry(dialog, which);
        } catch (Exception ex) {
            ex.printStackTrace();

            defErrorHandle(ex, context, null);
        }
    }

    abstract public void onDialogClickTry(DialogInterface dialog, int which) throws Exception;



}
