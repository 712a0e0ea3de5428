/*
 * Keeps one list of recent strings, newest first, in a text file whose first line is a header of
 * count, maxSize, maxDisplay and version, followed by one entry per line. The constructor reads
 * only the header limits; entries are read lazily on the first getHistory call, which add and size
 * both go through, so the list is loaded before any change is written back. Each add moves or
 * inserts the entry at the front, trims to maxSize and rewrites the whole file; reads return at
 * most maxDisplay entries.
 */
package app.popup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class FileHistory implements HistoryManager.HistoryStore {
    public static final int DEFAULT_VERSIONS_NUMBER = 2;
    private String name;
    private String path;
    private int version = 1;
    private int maxSize = 30;
    private int maxDisplay = 20;
    private ArrayList<String> entries = new ArrayList<String>();
    private boolean loaded = false;

    public FileHistory(String name, String path, int maxSize, int maxDisplay) {
        this.name = name;
        this.path = path;
        this.maxSize = maxSize;
        this.maxDisplay = maxDisplay;
        // The stored list is never smaller than what is shown, e.g. maxSize 10 with maxDisplay 20
        // becomes 20; a header in the file read next can still replace both.
        if (maxDisplay > maxSize)
            this.maxSize = maxDisplay;
        load(false);
    }

    private void load(boolean force) {
        String line;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With no file nothing changes and loaded stays false, so each later getHistory tries to
        // read again.
        if (!file.exists()) {
            return;
        }

        BufferedReader bufferedReader = null;
        ArrayList<String> rawEntries = new ArrayList<String>();
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            line = bufferedReader.readLine();
            if (line != null) {
                // Only IOException is caught, so a header with fewer than three fields or
                // non-numeric values throws out to the caller; the first field is not read back.
                String[] confArr = line.split(",");
                maxSize = Double.valueOf(confArr[1]).intValue();
                maxDisplay = Double.valueOf(confArr[2]).intValue();
                if (confArr.length > 3) {
                    version = Integer.valueOf(confArr[3]).intValue();
                }
            }

            while ((line = bufferedReader.readLine()) != null) {
                rawEntries.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Entries are kept only on a forced load; the constructor's pass takes the header limits
        // alone.
        if (force) {
            this.entries = rawEntries;
            loaded = true;
        }

    }

    private void save() {
        // size counts the displayed entries, so an empty history deletes the file instead of
        // writing a bare header.
        if (size() <= 0) {
            clear();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(Integer.toString(size()) + "," + Integer.toString(maxSize) + "," + Integer.toString(maxDisplay) + "," + Integer.toString(DEFAULT_VERSIONS_NUMBER));
        for (String f : entries) {
            stringBuilder.append(System.getProperty("line.separator"));
            stringBuilder.append(f);
        }

        File file = new File(path);
        PrintWriter printWriter = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Passing false opens the file for overwriting, replacing its earlier contents.
            printWriter = new PrintWriter(new FileOutputStream(file, false));
            printWriter.write(stringBuilder.toString().toCharArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.flush();
                printWriter.close();
            }
        }
    }

    private ArrayList<String> takeFirst(ArrayList<String> rawEntries, int n) {
        if (rawEntries.size() == 0) {
            return new ArrayList<String>();
        }
        if (rawEntries.size() <= n) {
            return (ArrayList<String>) rawEntries.clone();
        }
        String[] values = new String[rawEntries.size()];
        rawEntries.toArray(values);
        String[] firstSome = new String[n];
        System.arraycopy(values, 0, firstSome, 0, Math.min(values.length, n));
        return new ArrayList<String>(Arrays.asList(firstSome));
    }

    @Override
    public boolean add(String entry) {
        // Only the displayed part is searched; a match is removed so that re-adding moves it to
        // the front rather than duplicating it.
        if (getHistory().contains(entry)) {
            entries.remove(entry);
        }

        // Drops the oldest entries until one slot is free, e.g. 30 entries with maxSize 30 leave
        // 29 before the new one goes in.
        while (entries.size() >= maxSize) {
            entries.remove(entries.size() - 1);
        }
        entries.add(0, entry);
        save();
        return true;
    }

    @Override
    public ArrayList<String> getHistory() {
        if (!loaded) {
            load(true);
        }
        return takeFirst(entries, maxDisplay);
    }

    @Override
    public boolean clear() {
        entries.clear();
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    @Override
    public int size() {
        return getHistory().size();
    }
}
