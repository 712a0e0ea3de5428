/*
 * Glide key that combines the app-version key with the device's night-mode bits, so cached
 * resources differ between light and dark mode. The digest gets the version key's bytes first,
 * then the night-mode value as four bytes.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Key;

public final class UiModeSignature implements Key {
    private final int uiMode;
    private final Key key;

    private UiModeSignature(int uiMode, Key key) {
        this.uiMode = uiMode;
        this.key = key;
    }

    public static Key forContext(Context context) {
        Key appVersion = AppVersionSignatures.getSignature(context);
        // Masking keeps only the night-mode bits of uiMode, so other UI-mode changes such as
        // device type do not alter the key.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Key signature = new UiModeSignature(uiMode, appVersion);
        return signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
        // ByteBuffer writes big-endian, so for example a masked value of 0x20 adds the bytes 0, 0,
        // 0, 32 after the version key's data.
        byte[] uiModeData = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(uiMode).array();
        messageDigest.update(uiModeData);
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = (o instanceof UiModeSignature);
        if (equals) {
            UiModeSignature other = (UiModeSignature) o;
            // Both the night-mode value and the wrapped version key must match; hashCode combines
            // the same two fields to stay consistent.
            equals = uiMode == other.uiMode && key.equals(other.key);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(key, uiMode);
    }
}
