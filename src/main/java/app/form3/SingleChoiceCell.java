/*
 * A single-choice cell that keeps its selected dictionary item as an object, along with one saved
 * item that saveValue and restoreValue copy to and from. It also has a counter that nextCounter
 * advances.
 */
package app.form3;

import app.dictionary2.DictionaryItem;

public class SingleChoiceCell extends FormCell {

    private DictionaryItem value;
    private DictionaryItem savedValue;
    private int counter;

    public SingleChoiceCell(String title, String dataKey, String dictionaryKey) {
        super(CELL_TYPE_SINGLE_SELECTION, title, dataKey);
        setDictionaryKey(dictionaryKey);
        this.counter = 0;
    }

    public void saveValue() {
        savedValue = value;
    }

    /**
     * Increments before returning, so the first call after construction gives 1, and after
     * setCounter(5) the next call gives 6.
     */
    public int nextCounter() {
        this.counter += 1;
        return this.counter;
    }

    /**
     * Returns an empty string when nothing is selected, as getValueString does.
     */
    public String getValueText() {
        if (value == null) {
            return "";
        }
        return value.getName();
    }

    public String getValueString() {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    public boolean isValueNull() {
        return value == null;
    }

    public void restoreValue() {
        value = savedValue;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setValue(DictionaryItem value) {
        this.value = value;
    }

}
