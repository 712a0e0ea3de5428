package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers: whole files and assets as UTF-8 text, line lists, copy and delete.
 */
public class FileUtils {

    /**
     * Reads an asset as text; null when it can't be read.
     */
    public static String readFile(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readText(in);
        }
    }

    public static void writeFile(String content, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file's lines; none when it can't be read.
     */
    public static List<String> readLines(File file) {
        try {
            String text = readFile(file);
            return new ArrayList<>(text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split("\r?\n")));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public static void writeLines(String path, List<String> lines) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void copyFile(String from, String to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * The name after the last slash, e.g. "a/b/c.apk" gives "c.apk".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
