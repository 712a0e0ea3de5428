/*
 * Holds two dictionary items and a flag that chooses between them: current returns whenTrue while
 * the flag is set and whenFalse otherwise, and toggle flips the flag.
 */
package form.model;

import app.dictionary2.DictionaryItem;

/**
 * 开关.
 */
public class ToggleChoice {

    private boolean flag;
    private DictionaryItem whenTrue;
    private DictionaryItem whenFalse;

    public ToggleChoice(boolean flag, DictionaryItem whenTrue, DictionaryItem whenFalse) {
        this.flag = flag;
        this.whenTrue = whenTrue;
        this.whenFalse = whenFalse;
    }

    public DictionaryItem current() {
        return flag ? whenTrue : whenFalse;
    }

    public void toggle() {
        flag = !flag;
    }
}
