/*
 * Handler base that runs processMessage for each message and reports any exception through
 * CrashReporter, so it does not escape the looper. One ActionInfo is created per handler and
 * reused for every report, and its exception is overwritten each time.
 */
package app.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvira.dradavo.error.CrashReporter;

public abstract class MessageHandler extends Handler
{

    private Context context;
    private CrashReporter.ActionInfo errorReporter;

    public MessageHandler(Context context) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be built on a thread that has one.
        super();

        this.context = context;

        errorReporter = new CrashReporter.ActionInfo();
    }

    @Deprecated
    @Override
    final public void handleMessage(Message msg) {
        try {
            processMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();

            errorReporter.setException(ex);
            CrashReporter.reportCrash(errorReporter, context);
        }
    }

    public abstract void processMessage(Message msg) throws Exception;

    public void setContext(Context context){
        this.context=context;
    }
}
