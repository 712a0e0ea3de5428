package camera;

import java.io.Serializable;

/**
 * How photos are taken and stamped for one table: the largest size and JPEG quality kept, and
 * whether and how a watermark is drawn (content template, position 1-9, text size, colour,
 * alpha, offset and background colour, all as configured text).
 */
public class CameraConfig implements Serializable {

    private int maxWidth;
    private int maxHeight;
    private int quality;
    private boolean watermarkEnabled;
    private String content;
    private String textLocation;
    private String textSize;
    private String textColor;
    private String textAlpha;
    private String offset;
    private String bgColor;

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
    }

    /** The watermark's content template. */
    public String getContent() {
        return content;
    }

    public void setWatermarkContent(String content) {
        this.content = content;
    }

    /** The watermark's position, "1" to "9". */
    public String getTextLocation() {
        return textLocation;
    }

    public void setWatermarkPosition(String position) {
        this.textLocation = position;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(String textAlpha) {
        this.textAlpha = textAlpha;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
