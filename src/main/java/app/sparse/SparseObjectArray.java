package app.sparse;

public class SparseObjectArray<E> implements Cloneable {

    private static final Object DELETED = new Object();

    private boolean garbage = false;

    private int[] keys;
    private Object[] values;
    private int count;

    public SparseObjectArray() {
        this(10);
    }

    public SparseObjectArray(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = ContainerHelpers.EMPTY_INTS;
            values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public SparseObjectArray<E> clone() {
        SparseObjectArray<E> clone = null;
        try {
            clone = (SparseObjectArray<E>) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    public E get(int key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public E get(int key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(keys, count, key);

        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    public void put(int key, E value) {
        int i = ContainerHelpers.binarySearch(keys, count, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;

            if (i < count && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (garbage && count >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.binarySearch(keys, count, key);
            }

            if (count >= keys.length) {
                int n = ContainerHelpers.idealIntArraySize(count + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            if (count - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, count - i);
                System.arraycopy(values, i, values, i + 1, count - i);
            }

            keys[i] = key;
            values[i] = value;
            count++;
        }
    }

    /**
     * Returns the number of key-value mappings that this array
     * currently stores.
     */
    public int size() {
        if (garbage) {
            gc();
        }

        return count;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * array stores.
     * <p>The keys corresponding to indices in ascending order are in
     * ascending order, e.g., <code>keyAt(0)</code> returns the
     * smallest key and <code>keyAt(size()-1)</code> returns the largest
     * key.</p>
     */
    public int keyAt(int index) {
        if (garbage) {
            gc();
        }

        return keys[index];
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * array stores.
     * <p>The values corresponding to indices in ascending order are
     * associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> returns the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> returns the value
     * associated with the largest key.</p>
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }

        return (E) values[index];
    }

    public void clear() {
        int n = count;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        count = 0;
        garbage = false;
    }

    public void append(int key, E value) {
        if (count != 0 && key <= keys[count - 1]) {
            put(key, value);
            return;
        }

        if (garbage && count >= keys.length) {
            gc();
        }

        int pos = count;
        if (pos >= keys.length) {
            int n = ContainerHelpers.idealIntArraySize(pos + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        count = pos + 1;
    }

    private void gc() {
        int n = count;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        garbage = false;
        count = o;
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified value, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     * Note also that unlike most collections' {@code indexOf} methods,
     * this method compares values using {@code ==} rather than {@code equals}.
     */
    public int indexOfValue(E value) {
        if (garbage) {
            gc();
        }
        for (int i = 0; i < count; i++)
            if (values[i] == value)
                return i;

        return -1;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation composes a string by iterating over its mappings. If
     * this map contains itself as a value, the string "(this Map)"
     * will appear in its place.
     */
    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();

    }
}
