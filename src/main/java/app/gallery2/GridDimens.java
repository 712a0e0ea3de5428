/*
 * Adapts a list of photo groups to RecyclerView rows, one row per group. Each row shows the first
 * photo's date text above an AdjunctItemView grid of the whole group, sized from group size,
 * column count, screen width and text height. removeById, and updateOffsets with applyOffsets,
 * delete photos in place from the group lists, drop groups left empty, then refresh the list.
 * updateOffsets first turns overall positions into a group and an index.
 */
package app.gallery2;

import app.adjunct.DialogSize;
import app.adjunct.PhotoConfig;
import app.callback.ViewClickHandler;
import app.image.ImageFetcher;
import model.PhotoItem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec_utils_camera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.com.mapzone_utils_camera.photo.view.AdjunctItemView;

public class GridDimens extends RecyclerView.Adapter<GridDimens.PhotoHolder> {

    private final int spanCount;
    private Context context;
    private List<ArrayList<PhotoItem>> groups;
    private LayoutInflater inflater;

    /**
     * Extra pixels per grid row for item text, zero when DialogSize is disabled; it is static, so
     * the most recently constructed adapter sets it for all.
     */
    public static int textHeight = 0;

    private ViewClickHandler listener;

    private ImageFetcher selection;

    public GridDimens(Context context, List<ArrayList<PhotoItem>> groups, ImageFetcher selection) {
        this.groups = groups == null ? new ArrayList<ArrayList<PhotoItem>>() : groups;
        this.context = context;
        spanCount = DialogSize.getSizeOverride();
        textHeight = DialogSize.isEnabled() ?
                context.getResources().getDimensionPixelSize(R.dimen.photo_item_textheight)
                : 0;
        inflater = LayoutInflater.from(context);
        this.selection = selection;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(inflater.inflate(R.layout.photo_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        int offset = countBefore(position);
        ArrayList<PhotoItem> group = groups.get(position);
        holder.dateText.setText(group.get(0).getDateText());
        holder.showView.bind(position, offset, group, listener, selection);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.showView.getLayoutParams();

        // Rows times cell height, where a cell is one column's share of the screen width plus
        // textHeight; e.g. 10 photos, 4 columns and a 1080 px screen with textHeight 0 give 3 rows
        // of 270 px, 810 px.
        params.height = (int) Math.ceil(group.size() * 1.0f / spanCount) *
                (PhotoConfig.getScreenWidth(context) / spanCount + textHeight);
        holder.showView.setLayoutParams(params);
    }

    /**
     * Sums the sizes of all groups before the given group index; for group sizes 3, 5, 2,
     * countBefore(2) is 8, and index 0 gives 0.
     */
    public int countBefore(int offset) {
        if (offset == 0) return 0;
        int len = 0;
        for (int i = offset - 1; i >= 0; i--) {
            ArrayList<PhotoItem> group = groups.get(i);
            len += group.size();
        }
        return len;
    }

    /**
     * Removes only the first photo with this id and refreshes; when no photo matches, nothing
     * changes and no refresh happens.
     */
    public void removeById(int photoId) {
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<PhotoItem> group = groups.get(i);
            for (int j = group.size() - 1; j >= 0; j--) {
                PhotoItem item = group.get(j);
                if (item.getId() == photoId) {
                    group.remove(j);
                    if (group.size() == 0) {
                        // An emptied group is removed so onBindViewHolder, which reads the group's
                        // first photo, never gets an empty group.
                        groups.remove(i);
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public static class ItemTag implements Serializable {
        public int time;
        public int group;
        public int index;
        public int sortKey = -1;
    }

    private Comparator<ItemTag> byPosition = new Comparator<ItemTag>() {
        @Override
        public int compare(ItemTag o1, ItemTag o2) {
            return o1.time < o2.time ? -1 : 1;
        }
    };

    /**
     * With group sizes 3 and 5 and tag times 1, 4, 6: group 0 ends at 3, so time 1 maps to group 0
     * index 1; group 1 ends at 8, so times 4 and 6 map to group 1 indexes 1 and 3.
     */
    public void updateOffsets(List<GridDimens.ItemTag> offsets) {
        if (offsets == null) return;
        Collections.sort(offsets, byPosition);
        int gCount = getItemCount();
        int oLen = offsets.size();
        // turn each tag's overall position into a group and an index inside that group
        for (int i = 0, offset = 0, j = 0; i < gCount; i++) {
            List<PhotoItem> items = groups.get(i);
            offset += items.size();
            for (; j < oLen; j++) {
                ItemTag tag = offsets.get(j);
                int time = tag.time;
                if (offset > time) {
                    tag.group = i;
                    tag.index = items.size() + time - offset;
                } else if (offset <= time) {
                    break;
                }
            }
            if (j == oLen) break;
        }
        applyOffsets(offsets);
    }

    /**
     * Tags must be sorted by position. offset counts earlier removals in the same group, each of
     * which shifts later indexes down one. deleted counts removed groups, each of which shifts
     * later group numbers down one. In the example above, group 1 indexes 1 and 3 become removals
     * at 1, then 2.
     */
    private void applyOffsets(List<ItemTag> tags) {
        List<PhotoItem> last = null;
        int deleted = 0, curGroup = -1, offset = 0;
        for (ItemTag tag : tags) {
            tag.group = tag.group - deleted;
            if (curGroup == tag.group) {
                offset++;
                tag.index = tag.index - offset;
            } else {
                last = groups.get(tag.group);
                curGroup = tag.group;
                offset = 0;
            }
            if (last == null) continue;
            // Removing a group's only photo removes the whole group; curGroup is reset so the next
            // tag reloads its group by the corrected number.
            if (last.size() == 1) {
                groups.remove(tag.group);
                deleted++;
                curGroup = -1;
                continue;
            }
            last.remove(tag.index);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setListener(ViewClickHandler listener) {
        this.listener = listener;
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        AdjunctItemView showView;
        TextView dateText;

        public PhotoHolder(View view) {
            super(view);
            showView = (AdjunctItemView) view.findViewById(R.id.photo_list_item_show);
            dateText = (TextView) view.findViewById(R.id.photo_list_item_datetime);
        }
    }

    /**
     * Stores the given list as is, which may be null, and refreshes on the UI thread only when the
     * context is an Activity.
     */
    public void setData(List<ArrayList<PhotoItem>> groups) {
        this.groups = groups;
        if (context != null && context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

}
