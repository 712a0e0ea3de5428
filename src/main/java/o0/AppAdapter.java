package o0;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.dradavo.lincao.portal.R;

import model.AppInfo;

/**
 * Second level of the portal's launcher: the apps of the selected group. The icon is the local
 * bitmap when one is set, else the server's logo URL.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {

    public interface OnAppClickListener {
        void onAppClick(View view, AppInfo app);
    }

    private final Context context;
    private List<AppInfo> data = new ArrayList<>();
    private OnAppClickListener listener;

    public AppAdapter(Context context) {
        this.context = context;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<AppInfo> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_portal_app, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        final AppInfo app = data.get(position);
        holder.nameView.setText(app.getAppName());
        Glide.with(context).clear(holder.iconView);
        if (app.getIcon() != null) {
            holder.iconView.setImageBitmap(app.getIcon());
        } else if (!TextUtils.isEmpty(app.getLogo())) {
            Glide.with(context).load(app.getLogo()).into(holder.iconView);
        } else {
            holder.iconView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppClick(v, app);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        AppHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            nameView = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
