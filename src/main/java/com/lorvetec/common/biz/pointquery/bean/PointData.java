/*
 * Wraps one point query record. The constructor reads the geometry and MZGUID from the JSON and
 * wraps the record as JsonAdjunctData bound to an attachment model. The form, its field list and
 * the layer parameters are attached later through setters.
 */
package com.lorvetec.common.biz.pointquery.bean;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.form3.Form;
import app.form3.JsonAdjunctData;

/**
 * 点查询返回结果
 */
@Deprecated
public class PointData {
	private List<FieldBean> fields;
	private JSONObject data;
	private String shape;
	private Form form;
	private String MZGUID;
	private LayerParams layerBean;
	private JsonAdjunctData dataBean;

	public Form getForm() {
		return form;
	}

	public void setForm(Form layerForm) {
		this.form = layerForm;
		// Only a List tag is taken as the field list, cast without checking its elements; any
		// other tag leaves fields unchanged.
		Object tag = layerForm.getTag();
		if (tag instanceof List<?>) {
			fields = (List<FieldBean>) tag;
		}
	}

	public PointData() {
		super();
	}

	public PointData(JSONObject data, IAdjunctModel adjunctModel) {
		this.data = data;
		try {
			shape = "";
			// Upper-case keys win over lower-case ones. If neither exists, getString throws, the
			// exception is printed and the value stays "", and dataBean is still created.
			if (this.data.has("SHAPE")) {
				shape = this.data.getString("SHAPE");
			} else {
				shape = this.data.getString("shape");
			}
			MZGUID = "";
			if (this.data.has("MZGUID")) {
				MZGUID = this.data.getString("MZGUID");
			} else {
				MZGUID = this.data.getString("mzguid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataBean = new JsonAdjunctData(this.data);
		dataBean.setAdjunctModel(adjunctModel);
	}

	public JSONObject getData() {
		return data;
	}

	public JsonAdjunctData getDataBean() {
		return dataBean;
	}

	public List<FieldBean> getFields() {
		return fields;
	}

	public LayerParams getLayerBean() {
		return layerBean;
	}

	public String getMZGUID() {
		return MZGUID;
	}

	public String getShape() {
		return shape;
	}

	public String getTitle() {
		return form.getCode();
	}

	public boolean isEmpty() {
		return dataBean == null;
	}

	public void setLayerBean(LayerParams layerBean) {
		this.layerBean = layerBean;
	}
}
