package app.adjunct;

import java.io.File;

/**
 * File-name helpers for attachment files.
 */
public class FileNameUtils {

    /**
     * The extension with its leading dot, e.g. ".jpg" for "/a/b.jpg"; "" when the name has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * True when the path names an existing, readable file.
     */
    public static boolean isValid(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
