package model;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggested search words for what the user is typing.
 */
public class SuggestResult {

    private final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    /**
     * One suggestion: a name, its address and the administrative code it lies in.
     */
    public static class Item {
        private final String name;
        private final String address;
        private final String gbCode;

        public Item(String name, String address, String gbCode) {
            this.name = name;
            this.address = address;
            this.gbCode = gbCode;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getGbCode() {
            return gbCode;
        }
    }
}
