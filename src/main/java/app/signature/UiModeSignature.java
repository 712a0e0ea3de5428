package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import helpers.HashUtil;

import cache.CacheKey;

public final class UiModeSignature implements CacheKey {
    private final int uiMode;
    private final CacheKey key;

    private UiModeSignature(int uiMode, CacheKey key) {
        this.uiMode = uiMode;
        this.key = key;
    }

    public static CacheKey forContext(Context context) {
        CacheKey appVersion = AppVersionSignatures.getSignature(context);
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        CacheKey signature = new UiModeSignature(uiMode, appVersion);
        return signature;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        key.updateDigest(messageDigest);
        byte[] uiModeData = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(uiMode).array();
        messageDigest.update(uiModeData);
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = (o instanceof UiModeSignature);
        if (equals) {
            UiModeSignature other = (UiModeSignature) o;
            equals = uiMode == other.uiMode && key.equals(other.key);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return HashUtil.hash(key, uiMode);
    }
}
