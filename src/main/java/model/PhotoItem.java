package model;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import photo.LocationInfo;

/**
 * One photo (or, in subclasses, another attachment file) shown in the gallery: its file, where
 * and when it was taken, who took it and the custom information stored with it.
 */
public class PhotoItem implements Serializable {

    /** Photo. */
    public static final int TYPE_PHOTO = 1;
    /** Video. */
    public static final int TYPE_VIDEO = 2;

    private int id;
    private String name;
    private String path;
    private String relativePath;
    private long time;
    private double longitude;
    private double latitude;
    private String author;
    private String mzguid;
    private String groupName;
    private String md5;
    private LocationInfo locationInfo;
    private HashMap<String, String> info = new HashMap<>();

    public PhotoItem() {
    }

    public PhotoItem(String path) {
        setPath(path);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** 1 photo, 2 video. */
    public int getType() {
        return TYPE_PHOTO;
    }

    /** The file as saved: its full path when known, else its name. */
    public String getFileName() {
        return path == null ? name : path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The file's full path. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        if (name == null && path != null) {
            name = new File(path).getName();
        }
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /** When the photo was taken, in milliseconds; the file's time when never set. */
    public long getTime() {
        if (time == 0 && path != null) {
            return new File(path).lastModified();
        }
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The time as yyyy-MM-dd HH:mm:ss. */
    /**
     * The header of the item's group in the gallery: the group it was put in (its day, or its
     * custom group), else its time.
     */
    public String getDateText() {
        return groupName != null ? groupName : getTimeText();
    }

    private String getTimeText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(getTime()));
    }

    /** The same file is the same item, whether the database or the folder lists it. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && path != null && path.equals(((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public double getCoorX() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getCoorY() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getUserName() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMzguid() {
        return mzguid;
    }

    public void setMzguid(String mzguid) {
        this.mzguid = mzguid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    /** The custom information stored with the photo (field name to value). */
    public HashMap<String, String> getExtraInfo() {
        return info;
    }

    public void setInfo(HashMap<String, String> info) {
        this.info = info == null ? new HashMap<String, String>() : info;
    }

    /** The title shown for the item: its file name. */
    public String getTitle() {
        return path == null ? name : new File(path).getName();
    }

    /** A line describing the item: its time and, when known, who took it. */
    public String getDescription() {
        String text = getTimeText();
        if (author != null && !author.isEmpty()) {
            text += " " + author;
        }
        return text;
    }
}
