package model;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found by a place-name search.
 */
public class SearchResult {

    private final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    /**
     * One place: name, address and position (longitude, latitude).
     */
    public static class Item {
        private final String name;
        private final String address;
        private final double longitude;
        private final double latitude;

        public Item(String name, String address, double longitude, double latitude) {
            this.name = name;
            this.address = address;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }
    }
}
