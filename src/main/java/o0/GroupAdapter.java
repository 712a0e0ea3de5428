package o0;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.dradavo.lincao.portal.R;

import p0.AppGroup;

/**
 * First level of the portal's launcher: one cell per app group. A click selects the group (and
 * clears the others, or clears itself when it was selected) before the listener is told.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

    public interface OnGroupClickListener {
        void onGroupClick(View view, AppGroup group);
    }

    private final Context context;
    private List<AppGroup> data = new ArrayList<>();
    private OnGroupClickListener listener;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<AppGroup> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_portal_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        final AppGroup group = data.get(position);
        holder.iconView.setImageResource(group.getIconRes());
        holder.nameView.setText(group.getName());
        holder.itemView.setSelected(group.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !group.isSelected();
                for (AppGroup item : data) {
                    item.setSelected(false);
                }
                group.setSelected(selected);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onGroupClick(v, group);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        GroupHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_group_icon);
            nameView = itemView.findViewById(R.id.tv_group_name);
        }
    }
}
