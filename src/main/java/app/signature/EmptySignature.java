/*
 * Singleton Glide key that adds nothing to a cache digest, for loads that need a key with no
 * varying content.
 */
package app.signature;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {

    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() {
    }

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    /**
     * Leaving the digest untouched means this key has no effect on the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
