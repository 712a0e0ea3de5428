package app.signature;

import java.security.MessageDigest;

import helpers.Checks;

import cache.CacheKey;

public final class ObjectKeySignature implements CacheKey {
    private final Object object;

    public ObjectKeySignature(Object object) {
        this.object = Checks.notNull(object);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ObjectKeySignature)) {
            return false;
        }
        ObjectKeySignature other = (ObjectKeySignature) o;
        return object.equals(other.object);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        String objectString = object.toString();
        messageDigest.update(objectString.getBytes(CHARSET));
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{"
                + "object="
                + object
                + '}';
    }
}
