/*
 * Reports an outcome either as a typed result or as an error message.
 */
package app.dictionary;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String message);
}
