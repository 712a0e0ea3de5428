/*
 * Controls a transfer's rate, position, pausing, seeking, resuming and stopping.
 */
package app.progress;

public interface Transfer {
    void setRate(float rate);
    void setOffset(long offset);
    void pause();
    void seek(long offset);
    void resume();
    void stop();
}
