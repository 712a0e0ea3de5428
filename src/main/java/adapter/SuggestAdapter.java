package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.activity.SearchActivity;

import model.SuggestResult;

/**
 * Lists suggested words; tapping one searches for it within its administrative area.
 */
public class SuggestAdapter extends RecyclerView.Adapter<SearchResultAdapter.ItemHolder> {

    private final Context context;
    private List<SuggestResult.Item> data;

    public SuggestAdapter(Context context, List<SuggestResult.Item> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setData(List<SuggestResult.Item> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    @NonNull
    @Override
    public SearchResultAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultAdapter.ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultAdapter.ItemHolder holder, int position) {
        final SuggestResult.Item item = data.get(position);
        holder.nameView.setText(item.getName());
        holder.addressView.setText(item.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof SearchActivity) {
                    ((SearchActivity) context).doSearch(item.getName(), 0, "1", item.getGbCode(), 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
