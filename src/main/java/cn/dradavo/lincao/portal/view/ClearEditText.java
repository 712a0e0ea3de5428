/*
 * Provides an EditText with a clear icon in its right-hand compound drawable slot; releasing a
 * touch over that icon empties the text. By default the icon stays visible. After
 * setAutoShow(true), focus and text-change callbacks show it only while the field has focus and
 * holds text. The icon is kept in a field so hiding it (an empty slot) does not lose it.
 */
package cn.dradavo.lincao.portal.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cn.dradavo.lincao.portal.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * 为true时，删除图标仅在获得焦点且有输入时显示，无输入时隐藏
     */
    private boolean autoShow = false;
    /**
     * Either the right drawable given in layout or the ic_close fallback. It is kept so it can be
     * restored after being hidden.
     */
    private Drawable clearIcon;
    /**
     * The last focus state seen by onFocusChange, read by onTextChanged.
     */
    private boolean focused;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    /**
     * 初始化删除图标
     */
    private void initClearIcon() {
        // 获取EditText的DrawableRight
        clearIcon = getCompoundDrawables()[2];
        // 如果DrawableRight为null, 则为其指定默认图标
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_close);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so it needs explicit bounds:
        // 50×50 px here.
        clearIcon.setBounds(0, 0, 50, 50);
        // 默认删除图标存在
        setClearIconVisible(true);
        // 设置焦点改变监听
        setOnFocusChangeListener(this);
        // 注册文本改变监听
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (autoShow) {
            if (hasFocus) {
                setClearIconVisible(getText().length() > 0);
            } else {
                setClearIconVisible(false);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While autoShow is off, edits never change the icon.
        if (autoShow && focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 处理点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起时若点在删除图标区域内则清空文本
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With the icon hidden there is nothing to hit, so the event goes straight to the
            // default handling.
            if (getCompoundDrawables()[2] == null) {
                return super.onTouchEvent(event);
            }
            // Only the horizontal position is tested. For example, width 500, paddingRight 20 and
            // totalPaddingRight 90 give a hit for 410 < x < 480.
            boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));

            if (isInnerWidth) {
                this.setText("");
            }
        }
        // Touches, including hits on the icon, still reach the default handling, so focus and
        // cursor behave normally.
        return super.onTouchEvent(event);
    }

    /**
     * 删除图标的显示与隐藏
     *
     * @param show true-显示删除图标
     */
    public void setClearIconVisible(boolean show) {
        Drawable icon = show ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], icon, getCompoundDrawables()[3]);

    }

    /**
     * 设置自动显示
     *
     * @param autoShow 自动显示
     */
    public void setAutoShow(boolean autoShow) {
        // Does not refresh the icon right away; it takes effect on the next focus change or edit.
        this.autoShow = autoShow;
    }
}
