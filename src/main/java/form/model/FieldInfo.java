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
     * The width argument is stored as interval and inter is stored as width, so the getters return
     * them swapped.
     */
    public FieldInfo(int index, int width, String label, int height, int inter) {
        this.index = index;
        this.interval = width;
        this.label = label;
        this.width = inter;
        this.height = height;
    }

    public FieldInfo(int index, String label, int height, int inter) {
        // Passes 60 in the width position, so getInterval returns 60.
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
