/*
 * Glide key that wraps one non-null object. Equality and hashing delegate to that object, and its
 * toString() text is what gets written into the disk cache digest.
 */
package app.signature;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

public final class ObjectKeySignature implements Key {
    private final Object object;

    public ObjectKeySignature(Object object) {
        // Rejects null at construction, so equals, hashCode and updateDiskCacheKey can dereference
        // object without checks.
        this.object = Preconditions.checkNotNull(object);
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
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        String objectString = object.toString();
        // Two objects with the same toString() produce the same disk cache bytes, even if equals
        // says they differ.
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
