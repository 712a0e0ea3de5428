/*
 * Mutable static width defaults; MZListview falls back to columnWidth for cell widths.
 */
package com.draderio.mapzone.widget.listview;

public class ListViewConfig{

    public static float columnWidth = 160;

    public static float linearLayoutWidth = 500;

}
