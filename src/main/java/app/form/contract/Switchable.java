/*
 * Contract for an object whose on/off state can be read and set.
 */
package app.form.contract;

public interface Switchable {
    boolean isOn();

    void setOn(boolean isOn);
}
