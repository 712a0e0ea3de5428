package adjunct;

/**
 * Keys of the photo watermark settings: PHOTOWM* are keys of the settings store, waterMT* and
 * waterBgColor keys of a table's watermark configuration map.
 */
public class BaseCellView {

    /** Whether the configured watermark is drawn. */
    public static final String PHOTOWMSHOW = "PHOTOWMSHOW";
    /** Position of the location watermark, "1" to "9". */
    public static final String PHOTOWMTEXTLOCATION = "PHOTOWMTEXTLOCATION";
    public static final String PHOTOWMTEXTSIZE = "PHOTOWMTEXTSIZE";
    public static final String PHOTOWMTEXTCOLOR = "PHOTOWMTEXTCOLOR";
    public static final String PHOTOWMTEXTALPHA = "PHOTOWMTEXTALPHA";
    /** Whether the coordinates are written. */
    public static final String PHOTOWMCONTENTXY = "PHOTOWMCONTENTXY";
    /** Whether the time is written. */
    public static final String PHOTOWMCONTENTTIME = "PHOTOWMCONTENTTIME";

    public static final String waterMTLocation = "waterMTLocation";
    public static final String waterMTColor = "waterMTColor";
    public static final String waterMTAlpha = "waterMTAlpha";
    public static final String waterMTSize = "waterMTSize";
    public static final String waterMTContent = "waterMTContent";
    public static final String waterMTLineSpace = "waterMTLineSpace";
    public static final String waterMTMarginl = "waterMTMarginl";
    public static final String waterMTMarginT = "waterMTMarginT";
    public static final String waterMTMarginR = "waterMTMarginR";
    public static final String waterBgColor = "waterBgColor";
}
