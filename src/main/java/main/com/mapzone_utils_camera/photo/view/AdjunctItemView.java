/*
 * Lays out one group of gallery items as a square grid inside a custom ViewGroup. bind stores the
 * group's items, click handler and ImageFetcher and marks the view dirty. The next onLayout
 * removes all children, creates an image view or video thumbnail per item, and positions them by
 * column. When DialogSize labels are enabled, each item is followed by a two-line TextView and
 * rows grow by GridDimens.textHeight. The column count comes from DialogSize once per view
 * instance.
 */
package main.com.mapzone_utils_camera.photo.view;

import app.adjunct.DialogSize;
import app.callback.ViewClickHandler;
import app.gallery.ThumbnailItemView;
import app.image.ImageFetcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import java.util.ArrayList;

import app.gallery2.GridDimens;

import model.AttachmentItem;
import model.PhotoItem;
import model.VideoAdjunct;

public class AdjunctItemView extends ViewGroup {
    /**
     * Fixed when the view is created, so a later change in DialogSize only affects new views.
     */
    private final int columnCount = DialogSize.getSizeOverride();
    private int itemSpacing;
    private ArrayList<PhotoItem> adjuncts;
    private ViewClickHandler clickListener;
    private int groupIndex;
    private int startPosition;
    private ImageFetcher imageLoader;
    private boolean dirty;

    public AdjunctItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpacing = context.getResources().getDimensionPixelOffset(R.dimen.photo_item_space);
    }



    private View createPhotoView(AttachmentItem attachment, ImageFetcher imageLoader) {
        ImageView imgChild = new ImageView(getContext());
        imgChild.setScaleType(ImageView.ScaleType.CENTER);
        imageLoader.loadImage(attachment.getPath(), imgChild);
        return imgChild;
    }

    private View createVideoView(VideoAdjunct videoData, ImageFetcher imageLoader) {
        ThumbnailItemView videoChild = new ThumbnailItemView(getContext());
        videoChild.bindItem(videoData, imageLoader);
        return videoChild;
    }

    /**
     * Children are rebuilt from scratch on every dirty layout, so nothing carries over between
     * binds. The argument is the whole view width, and each square thumbnail is width /
     * columnCount pixels. bind must have supplied imageLoader first, since it is used before
     * adjuncts is checked for null.
     */
    private void rebuildChildren(int columnWidth) {
        removeAllViews();

        imageLoader.setSquareSize(columnWidth / columnCount);

        //Item按照(w - itemSpace, h - itemSpace)绘制

        if (adjuncts == null) {
            return;
        }
        int length = adjuncts.size();
        View child = null;
        for (int i = 0; i < length; i++) {
            try {
                PhotoItem data = adjuncts.get(i);
                if (data instanceof VideoAdjunct) {
                    child = createVideoView((VideoAdjunct) data, imageLoader);
                } else if (data instanceof AttachmentItem) {
                    child = createPhotoView((AttachmentItem) data, imageLoader);
                }
                if (child != null) {
                    // The tag carries the group number, the index inside the group and
                    // startPosition + i in its time field. This lets the one shared click handler
                    // tell which item was tapped.
                    GridDimens.ItemTag tag = new GridDimens.ItemTag();
                    tag.group = groupIndex;
                    tag.index = i;
                    tag.time = startPosition + i;
                    child.setTag(tag);
                    child.setOnClickListener(clickListener);
                    addView(child);
                }
                // With labels on, a TextView follows each item, so children alternate image, text,
                // image, text; layoutWithLabels relies on that pairing.
                if (DialogSize.isEnabled()) { // 若开启文字描述,绘制文字
                    TextView textView = new TextView(getContext());
                    textView.setText(data.getDescription()); // 获取文字
                    addView(textView);
                    textView.setGravity(Gravity.CENTER);
                    textView.setLines(2); // 行数2
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 绘制
    private void layoutWithLabels(int width) {
        // Child 2k is item k's image and child 2k+1 its label, and each row is siderLen +
        // textHeight tall. For example, width 1000 with 4 columns gives siderLen 250, so item 5
        // sits in column 1, row 1, its image spanning x from 250 to 500 - itemSpacing. The last
        // column gets no right gap, so rows reach the full width.
        int childCount = getChildCount();
        int siderLen = width / columnCount; // 内部侧边长
        int groupItemSpace = itemSpacing;
        int groupSiderLen = GridDimens.textHeight + siderLen;
        for (int i = 0; i < childCount; i++) {
            // id为奇数时为文字，根据列数和id计算
            int xIndex = i / 2; // 所属条目序号
            if (i % 2 == 0) {
                // 绘制图片
                View childView = getChildAt(i);
                // 计算每行图片的宽度，比原始小，补足空位（右边间距）
                int itemPadding = (i / 2) % columnCount == columnCount - 1 ? 0 : itemSpacing;
                //  绘制偶数位置的图片
                childView.layout((xIndex % columnCount) * siderLen,
                        (xIndex / columnCount) * groupSiderLen + groupItemSpace,
                        (xIndex % columnCount + 1) * siderLen - itemPadding,
                        (xIndex / columnCount) * groupSiderLen + siderLen);
            } else {
                // 绘制文字
                View childView = getChildAt(i);
                // 计算每行图片的宽度，比原始小，补足空位（右边间距）
                int itemPadding = (i / 2) % columnCount == columnCount - 1 ? 0 : itemSpacing;
                //  绘制奇数位置的文字
                childView.layout((xIndex % columnCount) * siderLen,
                        (xIndex / columnCount) * groupSiderLen + siderLen + groupItemSpace,
                        (xIndex % columnCount + 1) * siderLen - itemPadding,
                        (xIndex / columnCount) * groupSiderLen + siderLen + GridDimens.textHeight);
            }
        }
    }

    private void layoutWithoutLabels(int width) { // 不绘制文字（仅绘制图片）
        int childCount = getChildCount(); // 获取子视图数
        // For example, width 900 with 3 columns gives itemSide 300. Child 4 is then column 1, row
        // 1, laid out at left 300, top 300 + itemSpacing, right 600 - itemSpacing and bottom 600.
        int itemSide = width / columnCount; // item宽度 = widget总宽度/列数
        int groupItemSpace = itemSpacing; // item间隔
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // 计算每行图片的宽度，比原始小，补足空位（右边间距）
            int itemPadding = i % columnCount == columnCount - 1 ? 0 : itemSpacing;
            childView.layout((i % columnCount) * itemSide,
                    (i / columnCount) * itemSide + groupItemSpace,
                    (i % columnCount + 1) * itemSide - itemPadding,
                    (i / columnCount) * itemSide + itemSide); // 根据列数、列id计算
        }
    }

    /**
     * Only stores references and sets dirty; the children for these items are created in the next
     * onLayout, not here.
     */
    public void bind(int index, int position, ArrayList<PhotoItem> photos, ViewClickHandler listener, ImageFetcher imageLoader) {
        dirty = true; // 脏标记
        groupIndex = index; // 组号
        startPosition = position; // 初始位置
        adjuncts = photos; // 附件列表
        clickListener = listener; // 点击事件
        this.imageLoader = imageLoader; // 图片加载器
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rebuilding only when bounds change or after bind keeps ordinary layout passes from
        // recreating children and reloading images. dirty is cleared once the rebuild is done.
        if (changed || dirty) {
            int width = r - l; // 宽度
            rebuildChildren(Math.abs(width));
            if (DialogSize.isEnabled()) { // 开启描述，开启文字
                layoutWithLabels(Math.abs(width));
            } else {
                layoutWithoutLabels(Math.abs(width));
            }
            dirty = false;
        }
    }

}
