package adjunct;

import java.io.Serializable;

/**
 * One attachment record (a row of FS_DOCUMENT): a photo (type 1) or video (type 2) file, the
 * project and feature it belongs to, where it lies and where and when it was taken.
 */
public class Adjunct implements Serializable {

    private int id;
    private int type;
    private String projectId;
    private String featureId;
    private String customInfo;
    private String dirName;
    private String adjunctName;
    private String fileName;
    private String coorX;
    private String coorY;
    private String modifyTime;
    private String info;
    private String author;

    public Adjunct() {
    }

    public Adjunct(int type, String projectId, String featureId, String customInfo, String dirName,
                   String adjunctName, String fileName, double longitude, double latitude, String time) {
        this(type, projectId, featureId, customInfo, dirName, adjunctName, fileName, longitude, latitude, time, "", "");
    }

    public Adjunct(int type, String projectId, String featureId, String customInfo, String dirName,
                   String adjunctName, String fileName, double longitude, double latitude, String time,
                   String info, String author) {
        this.type = type;
        this.projectId = projectId;
        this.featureId = featureId;
        this.customInfo = customInfo;
        this.dirName = dirName;
        this.adjunctName = adjunctName;
        this.fileName = fileName;
        this.coorX = String.valueOf(longitude);
        this.coorY = String.valueOf(latitude);
        this.modifyTime = time;
        this.info = info;
        this.author = author;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 1 photo, 2 video.
     */
    public int getType() {
        return type;
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * The id of the feature (record) the attachment belongs to.
     */
    public String getFeatureId() {
        return featureId;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    /**
     * The directory relative to the attachment root.
     */
    public String getDirName() {
        return dirName;
    }

    /**
     * The directory's last part, the folder the file lies in.
     */
    public String getSubDirName() {
        if (dirName == null) {
            return "";
        }
        String d = dirName.replace('\\', '/');
        while (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        return d.substring(d.lastIndexOf('/') + 1);
    }

    public String getAdjunctName() {
        return adjunctName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return fileName;
    }

    /**
     * The file's path relative to the attachment root: directory and file name.
     */
    public String getPath() {
        if (dirName == null || dirName.isEmpty()) {
            return fileName;
        }
        return dirName.endsWith("/") ? dirName + fileName : dirName + "/" + fileName;
    }

    public String getCoorX() {
        return coorX;
    }

    public String getCoorY() {
        return coorY;
    }

    /**
     * Time as yyyyMMddHHmmss.
     */
    public String getModifyTime() {
        return modifyTime;
    }

    public String getInfo() {
        return info;
    }

    public String getAuthor() {
        return author;
    }
}
