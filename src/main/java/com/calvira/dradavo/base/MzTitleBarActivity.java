/*
 * Activity base that wraps screens in a shared layout. The layout has a toolbar with back view,
 * title text and title image button, a right-hand menu bar, and a content container below.
 * initTitleBar runs from onInit after MzTryActivity's setup, and setContentView is redirected into
 * the content container. Subclasses must therefore call super.onInit before setting a title or
 * content. Menu entries live in menuItems, and every add rebuilds the bar from scratch. When
 * isTitleBarEnabled returns false, the title bar methods return early and setContentView behaves
 * like a plain activity.
 */
package com.calvira.dradavo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.ViewClickHandler;

import com.calvira.R;

import core.ViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置标题等，必须在onInit里面调用
 */
public abstract class MzTitleBarActivity extends MzTryActivity {
    /**
     * Menu entries in insertion order; rebuildMenu recreates the bar's views from this list.
     */
    private List<ViewItem> menuItems = new ArrayList<>();
    /**
     * Views keyed by entry title for getMenuView. The rebuild loop runs last-to-first, so with two
     * entries titled "x" the first-added one's view ends up stored.
     */
    private HashMap<String, View> menuViews = new HashMap<>();
    private LinearLayout menuBar;
    private View toolbar;
    protected LinearLayout contentContainer;
    private TextView titleView;
    ImageView titleButton;
    private View backView;
    /**
     * -1 means no container; setFragment does nothing until setFragmentContainerId supplies one.
     */
    private int fragmentContainerId = -1;


    private void initTitleBar() {
        if (!isTitleBarEnabled()) {
            return;
        }
        // Calls super.setContentView directly, because the override below would try to inflate
        // into contentContainer before it is found.
        super.setContentView(R.layout.acitivty_base_content_layout);
        showTranslucentHead();
        // findClickableView also attaches MzTryActivity's clickListener when one is set.
        this.titleView = (TextView) findClickableView(R.id.tv_title_base_activity);
        this.backView = findClickableView(R.id.tool_bar_back);
        this.titleButton = (ImageView) findClickableView(R.id.btn_title_base_activity);
        // The title image button and back view share one listener, so both go through the back
        // checks in menuClickListener.
        setBackClickListener(this.menuClickListener);
        this.menuBar = (LinearLayout) findViewById(R.id.menu_bar_activity_base);
        this.toolbar = findViewById(R.id.toolbar_activity_base);
        this.toolbar.setVisibility(getToolbarVisibility());
        this.contentContainer = (LinearLayout) findViewById(R.id.content_view_activity_base);
        // Removes the window background so only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);
    }

    private void rebuildMenu() {
        if (!isTitleBarEnabled()) {
            return;
        }
        // Clears the old views and the title map first, so entries are never shown twice after a
        // rebuild.
        this.menuBar.removeAllViews();
        this.menuViews.clear();
        int count = menuItems.size();
        LayoutInflater from = LayoutInflater.from(this.context);
        // Walks the list from the end. For items A, B, C the bar's children are added in order C,
        // B, A.
        for (int i = count - 1; i >= 0; i--) {
            ViewItem menuItemInfo = this.menuItems.get(i);
            // A supplied view is used as is. An entry with a type gets an inflated image button
            // using the type as its image resource. Anything else gets a text button showing the
            // title. Every view is tagged with its ViewItem.
            if (menuItemInfo.getView() != null) {
                this.menuBar.addView(menuItemInfo.getView());
                menuItemInfo.getView().setTag(menuItemInfo);
                this.menuViews.put(menuItemInfo.getTitle(), menuItemInfo.getView());
            } else if (menuItemInfo.hasType()) {
                ImageButton button = (ImageButton) from.inflate(R.layout.menu_more_button, this.menuBar, false);
                button.setOnClickListener(menuItemInfo.getConfig());
                button.setImageResource(menuItemInfo.getType());
                button.setTag(menuItemInfo);
                this.menuViews.put(menuItemInfo.getTitle(), button);
                this.menuBar.addView(button);
            } else {
                TextView textView = (TextView) from.inflate(R.layout.menu_button_base_activity, this.menuBar, false);
                textView.setText(menuItemInfo.getTitle());
                textView.setOnClickListener(menuItemInfo.getConfig());
                textView.setTag(menuItemInfo);
                this.menuViews.put(menuItemInfo.getTitle(), textView);
                this.menuBar.addView(textView);
            }
        }
        this.menuBar.invalidate();
    }

    protected int getToolbarVisibility() {
        return View.VISIBLE;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    public void addMenuItem(String title, ViewClickHandler viewHandler) {
        this.menuItems.add(new ViewItem(title, viewHandler));
        rebuildMenu();
    }

    public void addMenuItems(List<ViewItem> list) {
        this.menuItems.addAll(list);
        rebuildMenu();
    }

    public void addMenuButton(View view) {
        this.menuItems.add(new ViewItem(view));
        rebuildMenu();
    }

    /**
     * Must be called before setFragment; this is the container id that replace() targets.
     */
    public void setFragmentContainerId(int fragmentContainerId) {
        this.fragmentContainerId = fragmentContainerId;
    }

    /**
     * Back and title button handler. It stops if isBackIntercepted is true or shouldFinishOnBack
     * is false; otherwise it calls finishOnBack, which by default finishes the activity.
     */
    private ViewClickHandler menuClickListener = new ViewClickHandler() {


        @Override
        public void onClick_try(View view) {
            if (isBackIntercepted()) {
                return;
            }
            if (!shouldFinishOnBack()) {
                return;
            }
            finishOnBack();
        }
    };

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Runs after MzTryActivity's onInit and before any subclass code that follows its
        // super.onInit call.
        initTitleBar();
    }


    public void setFragment(Fragment fragment) {
        if (this.fragmentContainerId == -1) {
            return;
        }
        // replace() removes any fragment already in the container. commit() schedules the
        // transaction rather than running it immediately.
        getSupportFragmentManager().beginTransaction().replace(this.fragmentContainerId, fragment).commit();
    }


    /**
     * Replacing this listener also replaces the back-interception logic of menuClickListener for
     * both views.
     */
    public void setBackClickListener(View.OnClickListener onClickListener) {
        if (!isTitleBarEnabled()) {
            return;
        }
        this.titleButton.setOnClickListener(onClickListener);
        //设置工具栏左边返回到上个activity
        this.backView.setOnClickListener(onClickListener);
    }

    public void setToolbarVisible(boolean visible) {
        if (!isTitleBarEnabled()) {
            return;
        }
        if (visible) {
            this.toolbar.setVisibility(View.VISIBLE);
        } else {
            this.toolbar.setVisibility(View.GONE);
        }
    }


    @Override
    public void setContentView(int i) {
        if (isTitleBarEnabled()) {
            View inflate = LayoutInflater.from(this.context).inflate(i, this.contentContainer, false);
            this.contentContainer.addView(inflate);
            return;
        }
        super.setContentView(i);
    }

    @Override
    public boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // Ignored when the title bar is off, because titleView was never looked up.
        if (!isTitleBarEnabled()) {
            return;
        }
        this.titleView.setText(charSequence);
    }

    @Override
    public void setTitle(int i) {
        setTitle(getText(i));
    }

    /**
     * Returns null for a title with no built view.
     */
    public View getMenuView(String str) {
        return this.menuViews.get(str);
    }


}
