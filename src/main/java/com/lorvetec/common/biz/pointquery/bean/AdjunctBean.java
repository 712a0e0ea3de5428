/*
 * Adapts a file record (id, name, type, URL, thumbnail URL, directory) to IAdjunct so it can be
 * handled as a picture attachment. The id and the two URLs feed the id and download getters.
 * Several interface getters return fixed values such as null, empty string or 0. The create-time,
 * location and upload setters forward to AdjunctAccessor. Table id and data id are read back
 * through AdjunctAccessor's remark and description accessors, not from fields here.
 */
package com.lorvetec.common.biz.pointquery.bean;

import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.MzLocation;
import com.calvira.dradavo.base.adjunct.AdjunctAccessor;

import java.util.HashMap;

public class AdjunctBean implements IAdjunct {

	public AdjunctBean(int id, String file_url) {
		super();
		this.id = id;
		this.file_url = file_url;
	}

	public AdjunctBean() {
		super();
	}

	@Override
	public AdjunctSettings.AdjunctClassify getAdjunctClassify() {
		return null;
	}

	@Override
	public void setAdjunctClassify(AdjunctSettings.AdjunctClassify adjunctClassify) {

	}

	@Override
	public String getAdjunctDir() {
		// fileDir is set only through setFileDir and is null until then.
		return fileDir;
	}

	@Override
	public String getAdjunctId() {
		// Built from the int field as a decimal string, e.g. 42 gives "42"; setAdjunctId leaves it
		// unchanged, so only the constructor or setId alter it.
		return id+"";
	}

	@Override
	public void setAdjunctId(String adjunctId) {

	}

	@Override
	public String getAdjunctPath() {
		return "";
	}

	@Override
	public String getDownloadAdjunctPath() {
		// The download path is the server file URL; getAdjunctPath gives an empty string, so no
		// local path is reported.
		return file_url;
	}

	@Override
	public String getThumbnailPath() {
		return null;
	}

	@Override
	public String getDownloadThumbnailPath() {
		return thumbnail_url;
	}

	@Override
	public AdjunctType getAdjunctType() {
		// Reported as PICTURE for every instance, whatever file_type holds.
		return AdjunctType.PICTURE;
	}

	@Override
	public String getAdjunctName() {
		return file_name;
	}

	@Override
	public long getCreateTime() {
		return 0;
	}

	@Override
	public void setCreateTime(long l) {
		// The time is handed to AdjunctAccessor only; getCreateTime does not read it back and
		// returns 0.
		AdjunctAccessor.setAdjunctCreateTime(this, l);
	}

	@Override
	public MzLocation getLocation() {
		return null;
	}

	@Override
	public void setLocation(MzLocation mzLocation) {
		AdjunctAccessor.setAdjunctLocation(this, mzLocation);
	}

	@Override
	public void setUpload(boolean upload) {
		this.upload = upload;
		// The flag is kept locally for isUpload and also passed to AdjunctAccessor.
		AdjunctAccessor.setAdjunctUpload(this, upload);
	}

	@Override
	public String getPhotographer() {
		return "";
	}

	@Override
	public boolean isUpload() {
		// The upload flag is read back from the field that setUpload stores.
		return upload;
	}

	@Override
	public String getTableId() {
		// The table id is the remark that AdjunctAccessor holds for this adjunct, and getDataId
		// likewise uses its description.
		return AdjunctAccessor.getAdjunctRemark(this);
	}

	@Override
	public String getDataId() {
		return AdjunctAccessor.getAdjunctDescription(this);
	}

	@Override
	public HashMap<String, String> getCustomInfo() {
		return null;
	}

	@Override
	public void setCustomInfo(HashMap<String, String> hashMap) {

	}

	private int id;
	private String file_name;
	private String file_type;
	private String file_url;
	private String thumbnail_url;
	private String fileDir;
	private boolean upload;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public void setFileDir(String s) {
		fileDir = s;
	}

}
