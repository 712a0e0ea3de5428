package form.model;

import android.util.Log;

/**
 * 配置解析错误报告：记录最近一次错误的来源、代码和信息
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private static ErrorReporter defaultReporter;

    private String source;
    private int code;
    private String message;
    private boolean fatal;

    public static synchronized ErrorReporter getDefault() {
        if (defaultReporter == null) {
            defaultReporter = new ErrorReporter();
        }
        return defaultReporter;
    }

    /**
     * 一般错误（警告）
     */
    public void report(String source, int code, String message) {
        record(source, code, message, false);
        Log.w(TAG, source + " [" + code + "] " + message);
    }

    public void reportError(String source, int code, String message) {
        record(source, code, message, false);
        Log.e(TAG, source + " [" + code + "] " + message);
    }

    /**
     * 致命错误：解析无法继续
     */
    public void reportFatal(String source, int code, String message) {
        record(source, code, message, true);
        Log.e(TAG, source + " [" + code + "] " + message);
    }

    private void record(String source, int code, String message, boolean fatal) {
        this.source = source;
        this.code = code;
        this.message = message;
        this.fatal = fatal;
    }

    public String getMessage() {
        return message;
    }
}
