/*
 * Supplies ViewPager pages, one AdjunctView per IAdjunct, and caches every page it builds by
 * position. instantiateItem and getPage both go through obtainPage, so a cached view is reused and
 * then rebound with setData. destroyItem detaches the view and calls restoreVideo, but the view
 * stays in the cache. getItemPosition asks the hosting activity for its current index, so only the
 * page on screen is rebuilt after notifyDataSetChanged.
 */
package app.adapter;

import app.adjunct.AdjunctDownloader;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lorvetec.camera.activity.ShowAdjunctActivity;
import com.calvira.dradavo.base.adjunct.IAdjunct;

import java.util.List;

import media.AdjunctView;

/**
 * 多页适配器
 */
public class AdjunctPagerAdapter extends PagerAdapter {

	private Context context;
	private List<IAdjunct> adjunctList;
	private AdjunctDownloader.DownloadListener listener;
	/**
	 * Entries are only put here and never removed, so each position keeps its view for the
	 * adapter's lifetime.
	 */
	private SparseArray<AdjunctView> pageCache = new SparseArray<>();

	public AdjunctPagerAdapter(Context context, List<IAdjunct> adjuncts, AdjunctDownloader.DownloadListener listen) {
		this.context = context;
		this.adjunctList = adjuncts;
		this.listener = listen;
	}

	private AdjunctView obtainPage(int position) {
		if (pageCache.size() > 0 && pageCache.get(position) != null) {
			return pageCache.get(position);
		} else {
			return new AdjunctView(context);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		AdjunctView view = (AdjunctView) object;
		container.removeView(view);
		view.restoreVideo();
	}

	@Override
	public int getItemPosition(Object object) {
		// Needs the Integer tag set in instantiateItem and a context that is a
		// ShowAdjunctActivity.
		View v = (View) object;
		// 当前显示的页返回 POSITION_NONE，使其被重新创建
		if (((ShowAdjunctActivity) context).getCurrentIndex() == (Integer) v.getTag())
			return POSITION_NONE;
		else
			return POSITION_UNCHANGED;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		AdjunctView adjunctview = obtainPage(position);
		adjunctview.setActivityDownloadAdjunctListen(listener);
		bindAdjunct(adjunctview, adjunctList.get(position));
		container.addView(adjunctview);
		adjunctview.setTag(position);
		pageCache.put(position, adjunctview);
		return adjunctview;
	}

	/**
	 * 获取指定的page
	 */
	public AdjunctView getPage(int position) {
		if (pageCache.size() > 0 && pageCache.get(position) != null) {
			return pageCache.get(position);
		} else {
			// A page built here is cached even though it is not added to any container, so a later
			// instantiateItem for this position reuses it.
			AdjunctView adjunctview = obtainPage(position);
			bindAdjunct(adjunctview, adjunctList.get(position));
			adjunctview.setTag(position);
			pageCache.put(position, adjunctview);
			return adjunctview;
		}
	}

	// 绑定
	private void bindAdjunct(AdjunctView adjunctview, IAdjunct adjunct) {
		adjunctview.setData(adjunct);

	}

	@Override
	public int getCount() {
		return adjunctList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public IAdjunct getAdjunct(int curIndex) {
		return adjunctList.get(curIndex);
	}
}
