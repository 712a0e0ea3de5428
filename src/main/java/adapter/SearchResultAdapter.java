package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import cn.dradavo.lincao.portal.R;

import model.MapLocationEvent;
import model.SearchResult;

/**
 * Lists found places; tapping one sends its position to the map (MapLocationEvent) and closes the
 * search screen.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ItemHolder> {

    private final Context context;
    private List<SearchResult.Item> data;

    public SearchResultAdapter(Context context, List<SearchResult.Item> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public List<SearchResult.Item> getData() {
        return data;
    }

    public void setData(List<SearchResult.Item> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final SearchResult.Item item = data.get(position);
        holder.nameView.setText(item.getName());
        holder.addressView.setText(item.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonArray center = new JsonArray();
                center.add(item.getLongitude());
                center.add(item.getLatitude());
                EventBus.getDefault().post(new MapLocationEvent("Location", center));
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** A place row (name and address); the suggestion list uses it too. */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView addressView;

        ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_search_name);
            addressView = itemView.findViewById(R.id.tv_search_address);
        }
    }
}
