/*
 * Supplies ViewPager pages that show PhotoItems in PhotoPageView instances, keeping one view per
 * position in a map. obtainView returns the view already mapped to a position, else a new one.
 * instantiateItem and getView both bind, tag and map that view, but only instantiateItem adds it
 * to the pager. getItemPosition reads the tag so notifyDataSetChanged rebuilds only the page
 * VideoPlayActivity reports as current.
 */
package app.gallery2;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import model.PhotoItem;

import java.util.ArrayList;

import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;
import main.com.mapzone_utils_camera.wiget.PhotoPageView;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<PhotoItem> items;
    /**
     * Views by position; destroyItem leaves entries in place, so a later instantiateItem rebinds
     * and re-adds the same view.
     */
    private SparseArray<PhotoPageView> active;
    public ImagePagerAdapter(Context context, ArrayList<PhotoItem> items) {
        active = new SparseArray<>();
        this.context = context;
        this.items = items;
    }

    private PhotoPageView obtainView(int position) {
        if(active.size() > 0 && active.get(position) != null){
            return active.get(position) ;
        } else {
            return new PhotoPageView(context);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PhotoPageView view = (PhotoPageView) object;
        container.removeView(view);
        view.release();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        int index = (int) view.getTag();
        // The context must be a VideoPlayActivity, and the view's tag must have been set in
        // instantiateItem or getView.
        int currentItem = ((VideoPlayActivity)context).getCurrentIndex();
        if (currentItem == index) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoPageView view = obtainView(position);
        bindView(view, items.get(position));
        container.addView(view);
        view.setTag(position);
        active.put(position, view);
        return view;
    }

    private void bindView(PhotoPageView view, PhotoItem item) {
        view.setData(item);
    }

    public PhotoPageView getView(int position) {
        PhotoPageView view ;
        if(active.size() > 0 && active.get(position) != null){
            view = active.get(position) ;
        } else {
            // A view built here is mapped but not attached; a later instantiateItem for the same
            // position reuses it and adds it.
            view = obtainView(position);
            bindView(view, items.get(position));
            view.setTag(position);
            active.put(position, view);
        }

        return view;
    }
}
