/*
 * A single shared registry that maps a lowercased history key to a file-backed store, creating
 * each store on first use with the current directory and limits. Keys differing only in case, such
 * as "Search" and "search", share one store and the file search_input_history.cfg under the set
 * directory.
 */
package app.popup;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryManager {

    private static final HistoryManager instance = new HistoryManager();
    private String fileName = "history_version.cfg";
    private String dir;
    private int maxSize = 30;
    private int displayCount = 20;

    private HashMap<String, HistoryStore> stores;

    private HistoryManager() {
        stores = new HashMap<String, HistoryStore>();
    }

    private HistoryStore getStore(String t) {
        t = t.toLowerCase();
        HistoryStore initHistory = stores.containsKey(t) ? stores.get(t) : null;
        if (initHistory == null) {
            String path = historyPath(t);
            // Limits are copied at creation, so setMaxSize and setDisplayCount only affect stores
            // opened afterwards.
            initHistory = new FileHistory(t, path, maxSize, displayCount);
            stores.put(t, initHistory);
        }
        return initHistory;
    }

    public boolean hasHistory(String t) {
        HistoryStore store = getStore(t.toLowerCase());
        // Counts only displayed entries, up to the store's display limit.
        return store != null && store.size() > 0;
    }

    public boolean addHistory(String t, String value) {
        // Null or empty values are rejected without touching any store.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        HistoryStore historyStore = getStore(t);
        return historyStore.add(value);
    }

    private String historyPath(String t) {
        return dir + t + "_input_history.cfg";
    }

    public static HistoryManager getInstance() {
        return instance;
    }

    public boolean clearHistory(String t) {
        t = t.toLowerCase();
        HistoryStore historyStore = getStore(t);
        return historyStore.clear();
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public int getMaxSize() {
        return maxSize;
    }


    public ArrayList<String> getHistory(String t) {
        t = t.toLowerCase();
        HistoryStore historyStore = getStore(t);
        return historyStore.getHistory();
    }

    /**
     * 历史记录文件所在目录（以分隔符结尾）
     */
    public void setDirectory(String dir) {
        this.dir = dir;
        // 已打开的记录按原目录读写，换目录后重新打开
        stores.clear();
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Operations the manager needs from one named history; FileHistory implements them against a
     * file.
     */
    public interface HistoryStore {
        ArrayList<String> getHistory();

        boolean clear();

        int size();

        boolean add(String string);
    }
}
