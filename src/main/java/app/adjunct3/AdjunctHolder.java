/*
 * Holds the per-position state of an adjunct entry: the adjunct list, its position and the model
 * are fixed by the constructor, while the selected flag and the result data bean can be changed
 * through setters.
 */
package app.adjunct3;

import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import bean.AdjunctDataBean;

import java.util.List;

public class AdjunctHolder {
    private AdjunctOpener handler;
    private boolean selected;
    private AdjunctDataBean result;
    private List<IAdjunct> adjuncts;
    private IAdjunctModel model;
    private int position;

    /**
     * The list is kept by reference, not copied, so later changes made by the caller show through
     * getAdjuncts.
     */
    public AdjunctHolder(List<IAdjunct> adjuncts, int position, IAdjunctModel model) {
        this.adjuncts = adjuncts;
        this.position = position;
        this.model = model;
    }

    public List<IAdjunct> getAdjuncts() {
        return adjuncts;
    }

    public IAdjunctModel getModel() {
        return model;
    }

    public AdjunctDataBean getResult() {
        return result;
    }

    public AdjunctOpener getHandler() {
        return handler;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setResult(AdjunctDataBean result) {
        this.result = result;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
