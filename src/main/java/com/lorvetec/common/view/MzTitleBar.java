/*
 * Title bar that inflates a layout holding a back button, a title and a menu container, and
 * forwards setters to those views.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec.common.R;

import app.callback.ViewClickHandler;

import java.util.ArrayList;
import java.util.List;

public class MzTitleBar extends FrameLayout  {

    private LinearLayout menuLayout;
    private TextView titleView;
    private View backButton;

    private CharSequence title;
    private List<Object> menus = new ArrayList<>();

    private ViewClickHandler menuListener;

    /**
     * Inflates into this bar with attachToRoot true, then caches the three views by id.
     */
    private void initViews() {
        // inflate root layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar_layout, this, true);

        this.backButton = findViewById(R.id.btn_back_title_bar);

        this.titleView = (TextView) findViewById(R.id.tv_title_name_title_bar);

        this.menuLayout = (LinearLayout)findViewById(R.id.ll_menu_layout_title_bar);
    }

    public void setBackButtonVisibility(int visibility){
        if(backButton != null){
            backButton.setVisibility(visibility);
        }
    }

    /**
     * The title is kept in a field even when the title view is missing.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Sets the back button's click handler; does nothing when the layout has no back button.
     */
    public void setonBackListen(ViewClickHandler listener){
        if(backButton != null){
            backButton.setOnClickListener(listener);
        }
    }

    public MzTitleBar(Context context, AttributeSet attributeSet){
        this(context,attributeSet,0);
    }

    public MzTitleBar(Context context, AttributeSet attributeSet, int defaultStyleAttr) {
        super(context, attributeSet, defaultStyleAttr);
        // Views are found in the constructor, so every setter can be called right after
        // construction; the null checks cover layouts missing those ids.
        initViews();
    }

    public void setMenuListen(ViewClickHandler l) {
        this.menuListener = l;
    }

    public void setMenus(List<Object> menus) {
        this.menus = menus;
    }
}
