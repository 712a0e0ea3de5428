/*
 * Shows a grid of adjunct thumbnails in a RecyclerView, optionally followed by an add cell, and
 * routes taps to an AdjunctActionListener. setData keeps the caller's list as sourceList. It
 * derives displayList from it through buildDisplayList, which caps the list by maxCount and
 * appends a placeholder when adding is allowed. displayList is read and replaced under dataLock.
 * Each entry's AdjunctType gives its view type, and a null type becomes -1, which marks the add
 * cell. bindAdjunct loads images with Glide from a local file when one exists, else from the
 * download paths. ThumbnailLoadListener saves downloaded images to the thumbnail path as JPEG.
 */
package app.adjunct.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.util.AsyncLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvetec.common.R;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.IAdjunct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdjunctAdapter extends RecyclerView.Adapter<AdjunctAdapter.AdjunctHolder> {

    /**
     * Combined with readOnly in canAddItem to decide whether the add placeholder is appended.
     */
    private boolean addEnabled = true;
    private boolean readOnly = false;
    /**
     * Monitor held while displayList is read or replaced; sourceList and the other fields are used
     * without it.
     */
    private Object dataLock = new Object();

    /**
     * The source list starts empty, and the setData call builds the first display list, which
     * holds only the add placeholder when canAddItem is true.
     */
    public AdjunctAdapter(Context context, int maxCount, boolean addEnabled, boolean readOnly) {
        this.context = context;
        this.maxCount = maxCount;
        sourceList = new ArrayList<IAdjunct>();
        displayList = new ArrayList<IAdjunct>();
        this.readOnly = readOnly;
        this.addEnabled = addEnabled;
        setData(new ArrayList<IAdjunct>());
    }

    /**
     * Cells actually shown, possibly truncated and ending with the placeholder; setData replaces
     * it as a whole instead of editing it.
     */
    protected List<IAdjunct> displayList;
    private List<IAdjunct> sourceList;
    private Context context;
    private IAdjunct currentAdjunct;
    /**
     * Upper bound on grid cells; buildDisplayList applies no cap when it is zero or less.
     */
    private int maxCount;
    /**
     * Must be set with setListener before any item is tapped, because the click handlers call it
     * without a null check.
     */
    private AdjunctActionListener listener;
    /**
     * Reads the position that onBindViewHolder stored on the item view.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.item_position);
            onItemClick(position);
        }
    };
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag(R.id.item_position);
            onItemLongClick(position);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * Builds a new list from sourceList without touching the one on screen, so setData can swap it
     * in whole. Example: with maxCount 9, 12 sources and adding allowed, actualMax = min(12, 8) =
     * 8 items plus the placeholder, 9 cells. Read-only gives the first 9 and no placeholder. With
     * 5 sources, all 5 are shown plus the placeholder.
     */
    private List<IAdjunct> buildDisplayList() {
        List<IAdjunct> list = new ArrayList<IAdjunct>();

        // Once the limit is reached only the first maxCount - 1 items are shown, leaving a cell for
        // the add entry; without the add entry the first maxCount items are shown
        if (maxCount > 0 && sourceList.size() >= maxCount) {
            int actualMax = Math.min(sourceList.size(), canAddItem() ? maxCount - 1 : maxCount);
            for (int i = 0; i < actualMax; i++) {
                list.add(sourceList.get(i));
            }
        } else {
            list.addAll(sourceList);
        }

        // Placeholder entry that is shown as the add button
        if (canAddItem()) {
            // onItemClick recognises instances of this class with instanceof and leaves them out
            // of the list it hands to the listener.
            IAdjunct adjunct = new app.form3.AdjunctAdapter();
            list.add(adjunct);
        }

        return list;
    }

    /**
     * Hook for subclasses to supply a holder with extra views; the add cell's holder is also
     * created here.
     */
    protected AdjunctHolder createHolder(View convertView) {
        return new AdjunctHolder(convertView);
    }

    /**
     * Layout for adjunct cells only; the add cell always uses item_add_adjunct_grid_layout.
     */
    protected int getItemLayout() {
        return R.layout.item_show_adjunct_grid_layout;
    }

    /**
     * Picks an image source in this order: the local thumbnail path, else the local adjunct path,
     * used only if that file exists; otherwise the remote download thumbnail, else the remote
     * adjunct. Remote loads attach ThumbnailLoadListener with the thumbnail path, so the fetched
     * image is saved there and a later bind takes the local branch.
     */
    public void bindAdjunct(AdjunctHolder holder, IAdjunct data) {
        // Layouts without im_btn_play give a null playIcon; the icon is shown only for adjuncts
        // that are not pictures.
        if (holder.playIcon != null) {
            if (data.getAdjunctType() == AdjunctType.PICTURE) {
                holder.playIcon.setVisibility(View.GONE);
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
            }
        }
        // Resets the recycled view to the default image before any load starts.
        holder.thumbnail.setImageResource(R.drawable.img_zaijiashibai02);

        try {
            String adjundPath = null;
            boolean isLocalPath = false;

            String thumbPath = data.getThumbnailPath();
            if (TextUtils.isEmpty(thumbPath)) {
                adjundPath = data.getAdjunctPath();
                isLocalPath = true;
            } else {
                adjundPath = thumbPath;
                isLocalPath = false;
            }

            // A new spinner is made on every bind and used as the Glide placeholder while the
            // image loads.
            CircularProgressDrawable progressDrawable = new CircularProgressDrawable(context);
            progressDrawable.setStartEndTrim(0, 300);
            progressDrawable.setStyle(0);
            progressDrawable.setStrokeWidth(10f);
            progressDrawable.setStrokeCap(Paint.Cap.ROUND);
            progressDrawable.setCenterRadius(50f);
            progressDrawable.setArrowEnabled(true);
            progressDrawable.setArrowDimensions(20, 20);
            progressDrawable.setArrowScale(2.0f);
            progressDrawable.isRunning();

            progressDrawable.start();
            if (!TextUtils.isEmpty(adjundPath) && new File(adjundPath).exists()) {
                // This branch is taken when the full adjunct file is shown, and it also requests a
                // 0.2 size thumbnail to display first.
                if (isLocalPath) {
                    Glide.with(context).load(adjundPath)
                            .error(R.drawable.img_zaijiashibai01)
                            .placeholder(progressDrawable)
                            .thumbnail(0.2f).into(holder.thumbnail);
                } else {
                    Glide.with(context).load(adjundPath)
                            .error(R.drawable.img_zaijiashibai01)
                            .placeholder(progressDrawable)
                            .into(holder.thumbnail);
                }
                // Found locally, so the remote paths are skipped.
                return;
            }

            // No usable local file exists, so the image is loaded from the download paths.
            adjundPath = data.getDownloadThumbnailPath();
            if (TextUtils.isEmpty(adjundPath)) {
                adjundPath = data.getDownloadAdjunctPath();
                Glide.with(context).load(adjundPath)
                        .listener(new ThumbnailLoadListener(data.getThumbnailPath()))
                        .placeholder(progressDrawable)
                        .error(R.drawable.img_zaijiashibai01)
                        .thumbnail(0.2f)
                        .into(holder.thumbnail);
                return;
            }

            Glide.with(context).load(adjundPath)
                    .listener(new ThumbnailLoadListener(data.getThumbnailPath()))
                    .placeholder(progressDrawable)
                    .error(R.drawable.img_zaijiashibai01)
                    .into(holder.thumbnail);
        } catch (Exception e) {
            // Exceptions are only printed, and the view keeps the image it already had.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Locked so the count matches the list that getItemViewType and binding read.
        synchronized (dataLock) {
            return displayList.size();
        }
    }

    // -1 marks the add button entry
    @Override
    public int getItemViewType(int position) {
        IAdjunct adjunct;
        synchronized (dataLock) {
            // The entry is read under the lock, and its type is queried after the lock is
            // released.
            adjunct = displayList.get(position);
        }
        AdjunctType adjunctType = adjunct.getAdjunctType();
        return adjunctType == null ? -1 : adjunctType.getValue();
    }

    @Override
    public void onBindViewHolder(AdjunctHolder holder, int position) {
        // Stored on the view so the shared click listeners can find the entry; the add cell gets
        // the tag too.
        holder.itemView.setTag(R.id.item_position, position);

        int type = getItemViewType(position);
        // The add cell has nothing to bind.
        if (type == -1) {
            return;
        }
        IAdjunct data;
        synchronized (dataLock) {
            data = displayList.get(position);
        }
        bindAdjunct(holder, data);
    }

    @Override
    public AdjunctHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is the view type from getItemViewType, so -1 inflates the add layout.
        int resId = position == -1 ? R.layout.item_add_adjunct_grid_layout : getItemLayout();
        View convertView = LayoutInflater.from(context).inflate(resId, parent, false);
        convertView.setOnClickListener(itemClickListener);
        // Only adjunct cells get the long-press handler.
        if (position >= 0) {
            convertView.setOnLongClickListener(itemLongClickListener);
        }
        return createHolder(convertView);
    }

    /**
     * Tapping the add cell calls onAddClick. Any other tap hands the listener displayList without
     * placeholders. The placeholder is only ever appended last, so position still indexes the same
     * adjunct in that list.
     */
    public void onItemClick(int position) {
        int type = getItemViewType(position);
        if (type == -1) {
            listener.onAddClick();
        } else {
            List<IAdjunct> adjuncts = new ArrayList<IAdjunct>();

            synchronized (dataLock) {
                for (IAdjunct data : displayList) {
                    if (data instanceof app.form3.AdjunctAdapter) {
                        continue;
                    }
                    adjuncts.add(data);
                }
            }

            listener.onAdjunctClick(adjuncts, position);
        }
    }

    /**
     * Long presses on the add cell are ignored; other entries are passed to onAdjunctLongPress.
     */
    public void onItemLongClick(int position) {
        int type = getItemViewType(position);
        if (type == -1) {
            return;
        } else {
            IAdjunct data;
            synchronized (dataLock) {
                data = displayList.get(position);
            }
            listener.onAdjunctLongPress(data);
        }
    }

    /**
     * Writes the bitmap as a quality 100 JPEG to pictureName, replacing any existing file; IO
     * errors are only printed.
     */
    public void saveBitmap(Bitmap bitmap, String pictureName) {
        File f = new File(pictureName);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the value is unchanged; otherwise rebuilds the display list so the add
     * cell appears or disappears, then redraws every cell.
     */
    public void setReadOnly(boolean readOnly) {
        if (this.readOnly == readOnly) {
            return;
        }

        this.readOnly = readOnly;
        setData(sourceList);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself as sourceList, then swaps in the rebuilt display list under
     * the lock. It does not notify the RecyclerView; setReadOnly does that after calling it.
     */
    public void setData(List<IAdjunct> list) {
        this.sourceList = list;

        List<IAdjunct> newList = buildDisplayList();

        synchronized (dataLock) {
            this.displayList = newList;
        }

        this.currentAdjunct = null;
    }

    private boolean canAddItem() {
        return addEnabled && !readOnly;
    }

    private void showLoadError(String msg) {
        AsyncLog.logInfo("加载图片失败：" + msg);
    }

    /**
     * Glide listener that saves a successfully loaded remote image to a local path.
     */
    private class ThumbnailLoadListener implements RequestListener<Drawable> {
        private String path;

        public ThumbnailLoadListener(String path) {
            this.path = path;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Nothing is saved when there is no target path.
            if (TextUtils.isEmpty(this.path)) {
                return false;
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
            saveBitmap(bitmapDrawable.getBitmap(), this.path);
            // Returning false lets Glide still put the image into the target view.
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            showLoadError(e.getMessage());
            // Returning false lets Glide show the error drawable.
            return false;
        }
    }

    static class AdjunctHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final View playIcon;

        public AdjunctHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.im_thumbnail_picture_photo_grid_layout);
            playIcon = itemView.findViewById(R.id.im_btn_play);
        }
    }

    /**
     * Compares the full source list, not the shown cells, against maxCount.
     */
    public boolean isFull() {
        return sourceList.size() >= maxCount;
    }

    public void setListener(AdjunctActionListener listener) {
        this.listener = listener;
    }

    public interface AdjunctActionListener {
        void onAddClick();

        void onAdjunctLongPress(IAdjunct adjunct);

        void onAdjunctClick(List<IAdjunct> adjuncts, int position);
    }
}
