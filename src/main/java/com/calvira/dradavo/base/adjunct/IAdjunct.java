/*
 * Contract for one captured or stored adjunct file. It gives read access to its classification,
 * directory, id, name, path, type, creation time, custom info, owning data and table ids,
 * downloaded and thumbnail paths, location, photographer and upload flag. Setters cover only the
 * classification, id, creation time, custom info, location and upload flag.
 */
package com.calvira.dradavo.base.adjunct;

import java.util.HashMap;

public interface IAdjunct {

    //获取所属分类
    AdjunctSettings.AdjunctClassify getAdjunctClassify();

    //获取所属目录
    String getAdjunctDir();

    //获取Id
    String getAdjunctId();

    //获取名称
    String getAdjunctName();

    //获取文件路径
    String getAdjunctPath();

    //获取类型
    AdjunctType getAdjunctType();

    //获取创建时间
    long getCreateTime();

    //获取自定义属性
    HashMap<String, String> getCustomInfo();

    //获取所属数据的标识
    String getDataId();

    //获取下载后的文件路径
    String getDownloadAdjunctPath();

    //获取下载后的缩略图路径
    String getDownloadThumbnailPath();

    //获取位置信息
    MzLocation getLocation();

    //获取拍照人
    String getPhotographer();

    //获取所属数据的表的标识
    String getTableId();

    //获取缩略图路径
    String getThumbnailPath();

    //获取是否上传
    boolean isUpload();

    //设置所属的分类
    void setAdjunctClassify(AdjunctSettings.AdjunctClassify adjunctClassify);

    //设置文件标识
    void setAdjunctId(String adjunctId);

    //设置创建时间
    void setCreateTime(long createTime);

    //设置自定义属性
    void setCustomInfo(HashMap<String, String> customInfo);

    //设置位置信息
    void setLocation(MzLocation location);

    //设置是否上传
    void setUpload(boolean isUpload);
}
