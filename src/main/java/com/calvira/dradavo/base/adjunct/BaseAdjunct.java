/*
 * Mutable IAdjunct that carries a file's metadata: type, name, path, directory, time, location,
 * photographer, classification, ids, upload flag and related paths. Identity rests only on
 * adjunctId, which equals and hashCode both use. Constructors that are not given an id generate a
 * random UUID, and the full constructor derives dir from the parent of path. After that, path and
 * dir change independently through their setters.
 */
package com.calvira.dradavo.base.adjunct;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

/**
 * 现场照片文件基类
 */
public class BaseAdjunct implements IAdjunct {

    /**
     * 类型
     */
    protected AdjunctType type;
    /**
     * 文件名称
     */
    protected String name;
    /**
     * 文件路径
     */
    protected String path;
    /**
     * 创建时间
     */
    protected long createTime;
    /**
     * 拍照位置信息
     */
    protected MzLocation location;
    /**
     * 拍照人
     */
    protected String photographer;
    /**
     * 文件路径的目录
     */
    protected String dir;
    /**
     * 所属分类
     */
    protected AdjunctSettings.AdjunctClassify classify;
    /**
     * 唯一标识
     */
    protected String adjunctId;
    /**
     * 是否已上传
     */
    protected boolean isUpload = false;
    /**
     * 自定义信息
     */
    protected HashMap<String, String> customInfo;
    /**
     * 所属数据的标识
     */
    private String dataId;
    /**
     * 所属数据的表id
     */
    private String tableId;
    /**
     * 下载后的文件路径
     */
    private String downloadAdjunctPath;
    /**
     * 下载后的缩略图路径
     */
    private String downloadThumbnailPath;
    /**
     * 缩略图路径
     */
    private String thumbnailPath;

    /**
     * Only adjunctId is assigned. Type, name, path and dir stay null, and createTime stays 0.
     */
    public BaseAdjunct() {
        this.adjunctId = UUID.randomUUID().toString();
    }

    /**
     * Each call gets a fresh random id, so two adjuncts built from the same file are never equal.
     */
    public BaseAdjunct(AdjunctType type, String name, String path, long createTime, MzLocation location, String photographer) {
        this(
                type,
                name,
                path,
                createTime,
                location,
                photographer,
                UUID.randomUUID().toString()
        );
    }

    /**
     * The given adjunctId is stored as is, even null; two adjuncts with null ids count as equal
     * under equals.
     */
    public BaseAdjunct(AdjunctType type, String name, String path, long createTime, MzLocation location, String photographer, String adjunctId) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.createTime = createTime;
        this.location = location;
        this.photographer = photographer;
        // new File throws NullPointerException for a null path, so this constructor needs a
        // non-null path.
        File file = new File(path);
        // getParent gives "/sdcard/x" for "/sdcard/x/a.jpg" but null for a bare "a.jpg", and that
        // null becomes "".
        String dir = file.getParent();
        if (dir == null) {
            dir = "";
        }
        this.dir = dir;
        this.adjunctId = adjunctId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain BaseAdjunct, even with
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;
        BaseAdjunct that = (BaseAdjunct) o;
        // Name, path and every other field are ignored; only the id decides equality.
        return Objects.equals(adjunctId, that.adjunctId);
    }

    //获取所属分类
    @Override
    public AdjunctSettings.AdjunctClassify getAdjunctClassify() {
        return classify;
    }

    @Override
    public String getAdjunctDir() {
        return dir;
    }

    //获取文件Id
    @Override
    public String getAdjunctId() {
        return adjunctId;
    }

    @Override
    public String getAdjunctName() {
        return name;
    }

    @Override
    public String getAdjunctPath() {
        return path;
    }

    @Override
    public AdjunctType getAdjunctType() {
        return type;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the stored map itself, null until setCustomInfo is called.
     */
    @Override
    public HashMap<String, String> getCustomInfo() {
        return customInfo;
    }

    @Override
    public String getDataId() {
        return dataId;
    }

    @Override
    public String getDownloadAdjunctPath() {
        return downloadAdjunctPath;
    }

    @Override
    public String getDownloadThumbnailPath() {
        return downloadThumbnailPath;
    }

    @Override
    public MzLocation getLocation() {
        return location;
    }

    @Override
    public String getPhotographer() {
        return photographer;
    }

    @Override
    public String getTableId() {
        return tableId;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public int hashCode() {
        // Hashes only adjunctId to match equals. Changing the id with setAdjunctId while the
        // object sits in a HashSet or is a HashMap key leaves it unreachable there.
        return Objects.hash(adjunctId);
    }

    @Override
    public boolean isUpload() {
        return isUpload;
    }

    @Override
    public void setAdjunctClassify(AdjunctSettings.AdjunctClassify adjunctClassify) {
        this.classify = adjunctClassify;
    }

    @Override
    public void setAdjunctId(String adjunctId) {
        this.adjunctId = adjunctId;
    }

    /**
     * Same effect as setAdjunctClassify; both assign classify.
     */
    public void setClassify(AdjunctSettings.AdjunctClassify classify) {
        this.classify = classify;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setCustomInfo(HashMap<String, String> customInfo) {
        this.customInfo = customInfo;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * Independent of path; setting it does not check that it is path's parent.
     */
    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setDownloadAdjunctPath(String downloadAdjunctPath) {
        this.downloadAdjunctPath = downloadAdjunctPath;
    }

    public void setDownloadThumbnailPath(String downloadThumbnailPath) {
        this.downloadThumbnailPath = downloadThumbnailPath;
    }

    @Override
    public void setLocation(MzLocation location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * dir is not recomputed, so after this call dir may no longer match the new path's parent.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotographer(String photographer) {
        this.photographer = photographer;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setType(AdjunctType type) {
        this.type = type;
    }

    @Override
    public void setUpload(boolean upload) {
        isUpload = upload;
    }

}
