package model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Posted on the event bus when a place is chosen for the map; data holds [longitude, latitude].
 */
public class MapLocationEvent {

    private final String name;
    private final JsonArray data;

    public MapLocationEvent(String name, JsonArray data) {
        this.name = name;
        this.data = data;
    }

    public JsonElement getData() {
        return data;
    }
}
