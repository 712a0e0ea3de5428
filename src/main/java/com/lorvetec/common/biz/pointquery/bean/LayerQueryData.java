/*
 * A point query result that also exposes the cells of the form's first child as its structure, or
 * null when no form has been set.
 */
package com.lorvetec.common.biz.pointquery.bean;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.util.List;

import org.json.JSONObject;

import app.form3.FormCell;

public class LayerQueryData extends PointData {

	public LayerQueryData() {
		super();
	}

	public List<FormCell> getStruct() {
		if (getForm() != null) {
			return getForm().getChild(0).getCells();
		}
		return null;
	}

	public LayerQueryData(JSONObject data, IAdjunctModel adjunctModel) {
		super(data, adjunctModel);
	}
}
