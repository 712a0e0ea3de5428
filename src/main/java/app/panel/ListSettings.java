/*
 * Keeps input history per key as one text file, named key plus .history, inside a directory set on
 * the shared instance. addHistory moves a value to the front, trims the list to maxSize and
 * rewrites the file; getHistory reads the lines back trimmed. Until a non-empty directory is set,
 * reads give an empty list and writes and deletes return false.
 */
package app.panel;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;

public class ListSettings {

    private int maxSize = 50;

    private String directory;

    /**
     * Relies on setDirectory adding a trailing separator: "/data/hist/" and key "city" give
     * "/data/hist/city.history".
     */
    private String getHistoryFile(String key) {
        if (TextUtils.isEmpty(directory)) {
            return "";
        }
        return directory + key + ".history";
    }

    public boolean addHistory(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        List<String> list = getHistory(key);
        if (list.contains(value)) {
            // Moves an existing value to the front: [b,a,c] plus a gives [a,b,c].
            list.remove(value);//顺序调整到最新
        }
        list.add(0, value);
        // Drops from the end, so the oldest entry goes when a 51st value arrives.
        while (list.size() > maxSize) {
            // 确保不超过最大数
            list.remove(list.size() - 1);
        }
        String path = getHistoryFile(key);
        if (TextUtils.isEmpty(path)) {
            // 本地问题没法确定文件的路径
            return false;
        }

        try {
            FileUtils.writeLines(getHistoryFile(key), list);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteHistory(String key) {
        String path = getHistoryFile(key);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        // Also reached when no file exists, so false does not always mean a failed delete.
        return false;
    }

    public List<String> getHistory(String key) {
        List<String> list = new ArrayList<>();

        String path = getHistoryFile(key);
        if (TextUtils.isEmpty(path)) {
            return list;
        }
        File file = new File(path);
        if (file.exists()) {
            list = FileUtils.readLines(file);
        }
        for (int i = 0; i < list.size(); i++) {
            // Lines are trimmed but blank lines are kept.
            list.set(i, list.get(i).trim());
        }
        return list;
    }

    /**
     * The raw value is stored before mkdirs, whose result is ignored. A separator is appended only
     * when missing, so "/data/hist" becomes "/data/hist/".
     */
    public void setDirectory(String directory) {
        this.directory = directory;
        if (TextUtils.isEmpty(directory)) {
            return;
        }
        try {
            File folder = new File(directory);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (!directory.endsWith("/") && !directory.endsWith("\\")) {
                this.directory += File.separator;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String separator = ",";

    /**
     * Created when the class loads; every caller shares it, so setDirectory applies to all panels.
     */
    private static ListSettings instance = new ListSettings();

    public static ListSettings getInstance() {
        return instance;
    }

    public String getSeparator() {
        return separator;
    }
}
