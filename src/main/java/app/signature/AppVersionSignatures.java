/*
 * Supplies Glide cache keys that change with the app's version code. Each package name gets one
 * ObjectKeySignature, built from PackageManager's versionCode and stored in a static concurrent
 * map, so later calls reuse the same key. If the package info cannot be read, a random UUID is
 * used instead, which makes the key unique to this process's map entry.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

public final class AppVersionSignatures {
    /**
     * Shared by all callers for the life of the class; entries are never removed, so a version
     * change is only seen after the process restarts.
     */
    private static final ConcurrentMap<String, Key> versionSignatures = new ConcurrentHashMap<>();

    private static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            // A null return makes versionOf fall back to a random UUID.
            return null;
        }
    }

    private static String versionOf(PackageInfo packageInfo) {
        return packageInfo != null
                ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    /**
     * Returns a {@link Key} for the current version of the given
     * application's package, created once per package name.
     */
    public static Key getSignature(Context context) {
        String packageName = context.getPackageName();
        Key signature = versionSignatures.get(packageName);

        // Two threads may both build a signature. putIfAbsent keeps the first one stored, and the
        // loser adopts it, so every caller sees the same key for a package.
        if (signature == null) {
            signature = createSignature(context);
            Key existing = versionSignatures.putIfAbsent(packageName, signature);
            if (existing != null) { // lost race
                signature = existing;
            }
        }
        return signature;
    }

    private static Key createSignature(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        String versionCode = versionOf(packageInfo);
        return new ObjectKeySignature(versionCode);
    }
}
