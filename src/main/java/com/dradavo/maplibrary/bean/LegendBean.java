/*
 * Holds one legend entry as four strings, title, type, color and image, with no parsing of the
 * color or image values.
 */
package com.dradavo.maplibrary.bean;

@SuppressWarnings("all")
public class LegendBean {

    private String title;
    /**
     * The field is named s_type, but getType and setType are its only accessors and toString
     * labels it type.
     */
    private String s_type;
    private String color;
    private String img;

    public String getColor() {
        return color;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return s_type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.s_type = type;
    }

    @Override
    public String toString() {
        return "LegendBean{" +
                "title='" + title + '\'' +
                ", type='" + s_type + '\'' +
                ", color='" + color + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
