// Stand-in for the Android-PickerView library (not served by the registries here): the members the code calls, on framework NumberPickers.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with up to three linked wheels (the second and third lists depend on the wheels
 * before them), a title, and cancel / confirm buttons. Confirm reports the three chosen indexes.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<String> options1 = new ArrayList<>();
    private List<List<String>> options2 = new ArrayList<>();
    private List<List<List<String>>> options3 = new ArrayList<>();

    private OptionsPickerView(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context, builder.cancelText, builder.cancelColor, padding);
        TextView title = barText(context, builder.titleText, Color.BLACK, padding);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText(context, builder.submitText, builder.submitColor, padding);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                wheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize, context.getResources().getDisplayMetrics()));
            }
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> refreshWheel(1));
        wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> refreshWheel(2));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (builder.listener != null) {
                builder.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            }
        });
    }

    private TextView barText(Context context, String text, int color, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Sets the wheels' lists; options2 is indexed by the first wheel, options3 by the first two.
     */
    public void setPicker(List<String> options1, List<List<String>> options2, List<List<List<String>>> options3) {
        this.options1 = options1 == null ? new ArrayList<>() : options1;
        this.options2 = options2 == null ? new ArrayList<>() : options2;
        this.options3 = options3 == null ? new ArrayList<>() : options3;
        setValues(wheels[0], this.options1, builder.option1);
        refreshWheel(1);
        setSelectOptions(builder.option1, builder.option2, builder.option3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(clamp(option1, wheels[0]));
        refreshWheel(1);
        wheels[1].setValue(clamp(option2, wheels[1]));
        refreshWheel(2);
        wheels[2].setValue(clamp(option3, wheels[2]));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void refreshWheel(int index) {
        int first = wheels[0].getValue();
        if (index == 1) {
            List<String> values = first < options2.size() ? options2.get(first) : null;
            setValues(wheels[1], values, wheels[1].getValue());
            refreshWheel(2);
        } else {
            int second = wheels[1].getValue();
            List<String> values = null;
            if (first < options3.size() && second < options3.get(first).size()) {
                values = options3.get(first).get(second);
            }
            setValues(wheels[2], values, wheels[2].getValue());
        }
    }

    private void setValues(NumberPicker wheel, List<String> values, int selected) {
        if (values == null || values.isEmpty()) {
            wheel.setVisibility(View.GONE);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            return;
        }
        wheel.setVisibility(View.VISIBLE);
        // The displayed values must be replaced only while they fit the current range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.size() - 1);
        wheel.setDisplayedValues(values.toArray(new String[0]));
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(clamp(selected, wheel));
    }

    private int clamp(int value, NumberPicker wheel) {
        return Math.max(wheel.getMinValue(), Math.min(value, wheel.getMaxValue()));
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private String cancelText = "Cancel";
        private String submitText = "OK";
        private int cancelColor = Color.GRAY;
        private int submitColor = Color.BLUE;
        private int contentTextSize = 18;
        private int option1;
        private int option2;
        private int option3;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        /**
         * Wheel text size in sp (applied from Android 10, where NumberPicker allows it).
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
