package core;

import android.view.View;

/**
 * One entry of a title-bar menu or tool bar: a ready view, an icon button (type = drawable id)
 * or a text button, with its click handler.
 */
public class ViewItem {

    private int position;
    private String title;
    private View view;
    private int type;
    private View.OnClickListener config;

    public ViewItem(String title, View.OnClickListener config) {
        this.title = title;
        this.config = config;
    }

    public ViewItem(View view) {
        this.view = view;
    }

    public ViewItem(int position, String title, View.OnClickListener config) {
        this.position = position;
        this.title = title;
        this.config = config;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public boolean hasType() {
        return type != 0;
    }

    /**
     * The icon's drawable id, 0 for a text item.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public View.OnClickListener getConfig() {
        return config;
    }
}
