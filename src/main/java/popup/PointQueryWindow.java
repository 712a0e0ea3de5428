package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.form3.FormCellManager;

import com.lorvetec.common.biz.pointquery.bean.LayerQueryData;
import com.lorvetec.common.formview.view.MzFormView;

/**
 * Point-query result window: the feature's title above its read-only attribute form. An open
 * window is refreshed in place with the next result.
 */
public class PointQueryWindow extends PopupWindow {

    private final TextView titleView;
    private final MzFormView formView;

    public PointQueryWindow(Activity activity, LayerQueryData queryData, int width, int height) {
        super(width, height);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(activity);
        int padding = (int) (12 * density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        formView = new MzFormView(activity, null);
        root.addView(formView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(false);
        refresh(queryData);
    }

    /**
     * Shows another result in this window.
     */
    public void refresh(LayerQueryData queryData) {
        titleView.setText(queryData.getTitle());
        FormCellManager page = queryData.getForm().getChild(0);
        if (page != null) {
            formView.bindForm(page, false);
        }
        formView.showForm(queryData.getDataBean());
    }

    /**
     * Shows the window at (x, y) from the top-left of the anchor's window.
     */
    public void show(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.START | Gravity.TOP, x, y);
    }
}
