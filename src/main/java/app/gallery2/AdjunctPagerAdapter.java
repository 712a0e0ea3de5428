/*
 * Supplies ViewPager pages that show Adjunct items in VideoPageView instances and recycles those
 * views. destroyItem detaches and releases a page, then puts it in a pool. obtainView takes views
 * from that pool and creates a new one only when the pool is empty. instantiateItem binds the
 * item, tags the view with its position and records it by position for getView. getItemPosition
 * reads that tag so notifyDataSetChanged rebuilds only the page the activity reports as current.
 */
package app.gallery2;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import adjunct.Adjunct;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.video.activity.VideoPlayPWActivity;
import main.com.mapzone_utils_camera.wiget.VideoPageView;

public class AdjunctPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Adjunct> items;
    /**
     * Released views waiting for reuse; obtainView takes the oldest first.
     */
    private List<VideoPageView> pool;
    /**
     * The most recent view instantiated at each position, overwritten when that position is
     * instantiated again.
     */
    private SparseArray<VideoPageView> active;
    public AdjunctPagerAdapter(Context context, ArrayList<Adjunct> items) {
        pool = new ArrayList<>();
        active = new SparseArray<>();
        this.context = context;
        this.items = items;
    }

    private VideoPageView obtainView() {
        return pool.size() > 0 ? pool.remove(0) : new VideoPageView(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        VideoPageView view = (VideoPageView) object;
        container.removeView(view);
        view.release();
        pool.add(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Only the page whose tag equals the activity's current index reports POSITION_NONE, so
     * notifyDataSetChanged rebuilds just that page. The context must be a VideoPlayPWActivity, and
     * the tag is set in instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        int index = (int) view.getTag();
        int currentItem = ((VideoPlayPWActivity) context).getCurrentIndex();
        if (currentItem == index) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VideoPageView view = obtainView();
        bindView(view, items.get(position));
        container.addView(view);
        // The tag is the position that getItemPosition compares with the activity's current index.
        view.setTag(position);
        active.put(position, view);
        return view;
    }

    private void bindView(VideoPageView view, Adjunct item) {
        view.setData(item);
    }

    public VideoPageView getView(int position) {
        return active.get(position);
    }

}
