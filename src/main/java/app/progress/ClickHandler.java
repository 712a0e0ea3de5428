/*
 * Single-method callback for a click, taking no arguments.
 */
package app.progress;

public interface ClickHandler {
    void onClick();
}
