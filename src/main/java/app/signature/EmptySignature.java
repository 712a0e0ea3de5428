package app.signature;

import java.security.MessageDigest;

import cache.CacheKey;

public final class EmptySignature implements CacheKey {

    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() {
    }

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateDigest(MessageDigest md) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
