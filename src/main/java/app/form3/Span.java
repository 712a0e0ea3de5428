/*
 * Holds a size, an offset and a limit; getSize returns the stored size whatever offset and density
 * are passed.
 */
package app.form3;

public class Span {
    private int size;
    private int offset;
    private int limit;

    public Span(int size, int offset, int limit) {
        this.size = size;
        this.offset = offset;
        this.limit = limit;
    }

    public int getSize(int off, float dpi) {
        return size;
    }
}
