/*
 * Callback that receives a result of any object type.
 */
package app.listener;

public interface ResultCallback {
    void onResult(Object result);
}
