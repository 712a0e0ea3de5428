/*
 * Holds the number series and column labels of the counting grid, stored in a two-line text file
 * beside the database file: first "start,end,step", then the labels. load reads and parses that
 * file, falling back to 4, 60 and 2 when the result is invalid. save overwrites the file. The tag
 * picks which file is used, so different grids can keep separate settings.
 */
package app.counter;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import app.db.DatabaseManager;
import app.util.FileUtils;

public class SeriesConfig implements Serializable {
    private int start, end, step;
    private String labels;

    public SeriesConfig() {
        this(0, 0, 0, "");
    }

    /**
     * The file sits in the parent directory of the database path and is named JC_config_<tag>.cfg.
     * The tag "setting" is used when the given tag is empty or null.
     */
    private static File getConfigFile(String tag) {
        String path = DatabaseManager.getInstance().getPath();
        String parent = new File(path).getParent();
        if (TextUtils.isEmpty(tag)) {
            tag = "setting";
        }
        return new File(parent, "JC_config_" + tag + ".cfg");
    }

    /**
     * Integer.parseInt accepts no surrounding spaces, so " 6" yields 0 just as "x" does, and that
     * makes the config invalid.
     */
    private static int parseIntOrZero(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * A file with fewer than two lines, or fewer than three numbers on its first line, leaves the
     * empty config. Whenever isInvalid holds, all three numbers are replaced by defaults, so
     * "4,x,2" loads as 4, 60, 2. This also happens when only the labels line is empty, and since
     * labels are not defaulted, such a config stays invalid.
     */
    public static SeriesConfig load(String tag) {
        SeriesConfig config = new SeriesConfig();
        List<String> lines = FileUtils.readLines(getConfigFile(tag));
        if (lines.size() >= 2) {
            String[] counts = lines.get(0).split(",");
            if (counts.length >= 3) {
                config = new SeriesConfig();
                config.setStart(parseIntOrZero(counts[0]));
                config.setEnd(parseIntOrZero(counts[1]));
                config.setStep(parseIntOrZero(counts[2]));
                config.setLabels(lines.get(1));
            }
        }
        if (config.isInvalid()) {
            config.setDefaults();
        }
        return config;
    }

    private void setDefaults() {
        start = 4;
        end = 60;
        step = 2;
    }

    /**
     * Overwrites dst as UTF-8 and returns true on success. Failures are printed and return false.
     */
    private boolean writeFile(String content, File dst) {
        if (dst == null) {
            return false;
        }
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(dst, false);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
        try {
            stream.write(content.getBytes("UTF-8"));
            stream.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the exact format load expects. The boolean from writeFile is dropped, so save gives
     * callers no success signal.
     */
    private void writeConfig(SeriesConfig config, String tag) {
        String counts = config.getStart() + "," + config.getEnd() + "," + config.getStep();
        String labels = config.getLabels();
        writeFile(counts + "\n" + labels, getConfigFile(tag));
    }

    /**
     * Only the constructor turns null labels into ""; setLabels stores null as given, which
     * isInvalid treats like empty.
     */
    public SeriesConfig(int start, int end, int step, String labels) {
        this.start = start;
        this.end = end;
        this.step = step;
        this.labels = labels;
        if (labels == null) {
            this.labels = "";
        }
    }

    public String getLabels() {
        return labels;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public int getStep() {
        return step;
    }

    /**
     * True when any number is zero or less, or when labels are null or empty. ConfigGridPanel
     * ignores such a series.
     */
    public boolean isInvalid() {
        return start <= 0 || end <= 0 || step <= 0 || TextUtils.isEmpty(labels);
    }

    public void save(String tag) {
        writeConfig(this, tag);
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
