package adjunct;

import java.io.Serializable;

/**
 * One attachment record (a row of FS_DOCUMENT): a photo (type 1) or video (type 2) file, the
 * project, the layer and the record (its MZGUID, with the photo type after "_") it belongs to,
 * where it lies and where and when it was taken.
 */
public class Adjunct implements Serializable {

    private int id;
    private int type;
    private String projectId;
    private String featureType;
    private String mainBodyGuid;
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

    public Adjunct(int type, String projectId, String featureType, String mainBodyGuid, String dirName,
                   String adjunctName, String fileName, double longitude, double latitude, String time) {
        this(type, projectId, featureType, mainBodyGuid, dirName, adjunctName, fileName, longitude, latitude, time, "", "");
    }

    public Adjunct(int type, String projectId, String featureType, String mainBodyGuid, String dirName,
                   String adjunctName, String fileName, double longitude, double latitude, String time,
                   String info, String author) {
        this.type = type;
        this.projectId = projectId;
        this.featureType = featureType;
        this.mainBodyGuid = mainBodyGuid;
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
     * The layer (table id) the attachment belongs to.
     */
    public String getFeatureType() {
        return featureType;
    }

    /**
     * The record the attachment belongs to: its MZGUID, followed by "_" and the photo type when
     * the photo has one.
     */
    public String getMainBodyGuid() {
        return mainBodyGuid;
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
