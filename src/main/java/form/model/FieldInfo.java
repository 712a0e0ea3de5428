package form.model;

/**
 * 记录字段信息, 字段名+字段宽度.
 */
public class FieldInfo {

    private int index;
    private String label;
    private int width;
    private int height;
    private int interval;

    /**
     * The width argument is stored as width and inter is stored as interval.
     */
    public FieldInfo(int index, int width, String label, int height, int inter) {
        this.index = index;
        this.width = width;
        this.label = label;
        this.interval = inter;
        this.height = height;
    }

    public FieldInfo(int index, String label, int height, int inter) {
        // Passes 60 in the width position, so getWidth returns 60.
        this(index, 60, label, height, inter);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public int getInterval() {
        return interval;
    }
}
