/*
 * Adapts DictionaryChoiceListener for single choice. containsValue stores the text, passes it to
 * showText and returns false, and getSelectedText returns the last stored text. The other
 * callbacks do nothing, so subclasses supply showText and select.
 */
package app.timber.ui;

import app.panel2.DictionaryChoiceListener;

import data.dict.TreeNode;

public abstract class TreeResultListener implements DictionaryChoiceListener {
    private String lastText = "";

    public abstract void showText(String text);

    @Override
    public boolean containsValue(String value) {
        this.lastText = value;
        this.showText(value);
        return false;
    }

    @Override
    public void next() {
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void close() {
    }

    @Override
    public void deselect(TreeNode codeNameBean) {
    }

    @Override
    public String getSelectedText() {
        return this.lastText;
    }

    @Override
    public void refresh() {
    }
}
