package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.login.DeviceBinding;

/**
 * Bound devices with a check box each; one device can be checked at a time.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

    private final Context context;
    private List<DeviceBinding> list = new ArrayList<>();

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<DeviceBinding> list) {
        this.list = list == null ? new ArrayList<DeviceBinding>() : list;
        notifyDataSetChanged();
    }

    public List<DeviceBinding> getList() {
        return list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        TextView text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        row.addView(checkBox);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new Holder(row, checkBox, text);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final DeviceBinding device = list.get(position);
        holder.checkBox.setChecked(device.isChecked());
        StringBuilder text = new StringBuilder();
        text.append(device.getDeviceName());
        if (device.getDeviceModel() != null && !device.getDeviceModel().isEmpty()) {
            text.append(" (").append(device.getDeviceModel()).append(")");
        }
        text.append("\n最后登录：").append(device.getLastLoginTime());
        if (device.getLastLoginAddr() != null && !device.getLastLoginAddr().isEmpty()) {
            text.append(" ").append(device.getLastLoginAddr());
        }
        holder.text.setText(text);
        holder.itemView.setOnClickListener(v -> {
            boolean check = !device.isChecked();
            for (DeviceBinding other : list) {
                other.setChecked(false);
            }
            device.setChecked(check);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView text;

        Holder(LinearLayout row, CheckBox checkBox, TextView text) {
            super(row);
            this.checkBox = checkBox;
            this.text = text;
        }
    }
}
