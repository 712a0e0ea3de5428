/*
 * Contract for an operation that can be started and then cancelled.
 */
package app.progress;

public interface Cancellable {
    void execute();
    void cancel();
}
