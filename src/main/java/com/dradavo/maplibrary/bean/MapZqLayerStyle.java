package com.dradavo.maplibrary.bean;

/**
 * Style of the highlighted administrative-area layer, handed to the web map as JSON through
 * getZqLayerDefaultStyle.
 */
@SuppressWarnings("all")
public class MapZqLayerStyle {

    private String strokeColor; // 边线颜色，如 "#25DB6C"
    private double strokeWidth; // 边线宽度（像素）
    private String fillColor; // 填充颜色，可带透明度，如 "rgba(37,219,108,0.2)"

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }
}
