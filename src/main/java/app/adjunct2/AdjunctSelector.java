/*
 * Tracks which adjuncts of one business the user has picked, keyed by adjunct id. loadBusiness
 * must run first, because selectedKeys is null before it. It resets the selection and fetches that
 * business's classify list and data bean from the shared manager. Select-all, the all-selected
 * check and the selected list all walk the data bean's adjunct cache, a map from keys to lists of
 * adjuncts, and match its entries against the stored ids. A listener, if set, hears each change
 * made through setSelected.
 */
package app.adjunct2;

import com.calvira.dradavo.base.adjunct.AdjunctManager;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctBusiness;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import bean.AdjunctDataBean;

public class AdjunctSelector {

	private AdjunctDataBean dataBean;
	private List<AdjunctSettings.AdjunctClassify> classifies;
	/**
	 * Holds adjunct ids, not objects, and lookups and removals go by id equality. Any cached
	 * adjunct whose id is held counts as selected.
	 */
	private List<String> selectedKeys;
	private boolean dirty;

	private SelectionListener listener;

	public void loadBusiness(String busId) {
		selectedKeys = new ArrayList<>();

		AdjunctManager manager = AdjunctManager.getInstance();
		IAdjunctBusiness business = manager.getAdjunctBusiness(busId);
		classifies = business.getAdjunctSettings().getAdjunctClassify();
		dataBean = business.getDataBean();

	}

	public boolean isAllSelected() {
		Map<String, List<IAdjunct>> cache = dataBean.getAdjunctModel().getAdjunctCache();
		if (cache == null) {
			return false;
		}

		int cacheSize = 0;
		for (List<IAdjunct> adjuncts : cache.values()) {
			cacheSize += adjuncts.size();
		}
		// Only counts are compared. With cached lists of 2 and 3 adjuncts the cache size is 5, so
		// any five stored ids give true. A null cache reads as not all selected.
		return selectedKeys.size() == cacheSize;
	}

	public void selectAll() {
		// Clearing first means that a null cache leaves nothing selected.
		selectedKeys.clear();
		Map<String, List<IAdjunct>> cache = dataBean.getAdjunctModel().getAdjunctCache();
		if (cache != null) {
			Iterator<List<IAdjunct>> it = cache.values().iterator();
			while (it.hasNext()) {
				for (IAdjunct adjunct : it.next()) {
					selectedKeys.add(adjunct.getAdjunctId());
				}
			}
		}
	}

	public void setSelected(IAdjunct adjunct, boolean show) {
		if (show) {
			// The check keeps each id at most once in the list.
			if (!isSelected(adjunct)) {
				selectedKeys.add(adjunct.getAdjunctId());
			}
		} else {
			// Removes the first matching id. An id that is not held leaves the list unchanged.
			selectedKeys.remove(adjunct.getAdjunctId());
		}

		// The listener gets the requested state even when the adjunct was already in that state.
		if (listener != null) {
			listener.onSelectionChanged(adjunct, show);
		}
	}

	public void clearSelection() {
		selectedKeys.clear();
	}

	public AdjunctSettings.AdjunctClassify getClassify(int index) {
		return classifies.get(index);
	}

	public AdjunctDataBean getDataBean() {
		return dataBean;
	}

	public boolean isSelected(IAdjunct adjunct) {
		return selectedKeys.contains(adjunct.getAdjunctId());
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int getClassifyCount() {
		return classifies.size();
	}

	public List<IAdjunct> getSelectedAdjuncts() {
		// The result follows cache order, not the order in which ids were selected. A null cache
		// gives a new empty list.
		Map<String, List<IAdjunct>> map = dataBean.getAdjunctModel().getAdjunctCache();
		if (map == null) {
			return new ArrayList<>();
		}

		List<IAdjunct> adjuncts = new ArrayList<>();
		Iterator<List<IAdjunct>> it = map.values().iterator();
		while (it.hasNext()) {
			List<IAdjunct> ads = it.next();
			for (IAdjunct ad : ads) {
				if (selectedKeys.contains(ad.getAdjunctId())) {
					adjuncts.add(ad);
				}
			}
		}
		return adjuncts;
	}

	public interface SelectionListener {

		void onSelectionChanged(IAdjunct adjunct, boolean show);
	}
}
