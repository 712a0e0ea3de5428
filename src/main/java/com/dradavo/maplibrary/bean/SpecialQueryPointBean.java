/*
 * Plain data holder for one query result point: a layer id, a type string, the raw attribute JSON
 * object and a list of detail JSON objects. Each is reachable through a getter and setter that
 * store and return the given reference without checks.
 */
package com.dradavo.maplibrary.bean;

import com.google.gson.JsonObject;

import java.util.List;

public class SpecialQueryPointBean {

    private List<JsonObject> details;

    private String layerId;

    private JsonObject originalAttribute;

    private String type;

    public List<JsonObject> getDetails() {
        return details;
    }

    public String getLayerId() {
        return layerId;
    }

    public JsonObject getOriginalAttribute() {
        return originalAttribute;
    }

    public String getType() {
        return type;
    }

    public void setDetails(List<JsonObject> details) {
        this.details = details;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setOriginalAttribute(JsonObject originalAttribute) {
        this.originalAttribute = originalAttribute;
    }

    public void setType(String type) {
        this.type = type;
    }
}
