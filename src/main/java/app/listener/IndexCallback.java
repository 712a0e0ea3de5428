/*
 * Callback that receives an int index.
 */
package app.listener;

public interface IndexCallback {
    void onIndex(int selectedIndex);
}
