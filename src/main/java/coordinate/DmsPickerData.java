package coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel labels for entering degrees-minutes-seconds. Degree labels start at -179° (longitude) and
 * -89° (latitude), so a degree d sits at index d + 179 or d + 89.
 */
public class DmsPickerData {

    public static List<String> longitudeItems() {
        return degreeItems(-179, 180);
    }

    public static List<String> latitudeItems() {
        return degreeItems(-89, 90);
    }

    /**
     * 0 to 59 followed by the unit, e.g. "0′" … "59′".
     */
    public static List<String> unitItems(String unit) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            items.add(i + unit);
        }
        return items;
    }

    private static List<String> degreeItems(int from, int to) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(i + "°");
        }
        return items;
    }
}
