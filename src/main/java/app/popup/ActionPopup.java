package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 操作菜单：在锚点视图下方弹出一列选项，点击一项后回调并关闭
 */
public class ActionPopup extends BasePopup {

    public ActionPopup(Activity activity, View anchor, String title, ArrayList<String> items,
                       boolean outsideTouchable, final AdapterView.OnItemClickListener listener) {
        super(activity, outsideTouchable);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setPadding(padding, padding, padding, padding);
            layout.addView(titleView);
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams((int) (240 * density),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        background = new ColorDrawable(Color.WHITE);
        setContent(layout);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        show(anchor, Gravity.TOP | Gravity.START, location[0], location[1] + anchor.getHeight());
    }
}
