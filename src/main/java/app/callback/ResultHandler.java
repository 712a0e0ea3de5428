package app.callback;

import app.util.AsyncLog;

/**
 * 获取的函数值回调器
 * @param <T> 结果值类
 */
public abstract class ResultHandler<T> {

    private Exception error;

    /**
     * Exceptions from onResult are logged and stored rather than rethrown, so the caller of
     * dispatch never sees them.
     */
    public void dispatch(int code, String message, T data) {
        try {
            onResult(code, message, data);
        } catch (Exception ex) {

            //写日志
            ex.printStackTrace();
            AsyncLog.logException(ex);

            //记录异常
            error = ex;
        }
    }

    /**
     * 处理函数回调结果值
     * @param code 结果编码
     * @param message 结果信息
     * @param data 结果值
     */
    protected abstract void onResult(int code, String message, T data) throws Exception;

    public void setError(Exception ex) {
        error = ex;
    }

}
