// Stand-in for the map server under portal_app_server (msp/map/getOnlineLayers.do, getPublicTree.do,
// getLegend.do and msp/geoLocation/rest/zq/queryChild, queryByCode, queryAddressAll). It answers on
// the app-list stand-in's address, checks the Authorization token with the holder of the sessions,
// and answers from what it holds: each app's online layers and start zoom, its layer tree (groups of
// layers and subject groups; a layer that the page can query comes with its service address, table
// and geometry type among the online layers), the legends of each layer, and an area tree whose
// rectangles tell which areas hold a point.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class MapServer {

    /** One administrative area: its code, parent, level and bounds (a rectangle). */
    private static class Area {
        final String code, parent, name;
        final int level;
        final double west, south, east, north;

        Area(String code, String parent, String name, int level, double west, double south, double east, double north) {
            this.code = code;
            this.parent = parent;
            this.name = name;
            this.level = level;
            this.west = west;
            this.south = south;
            this.east = east;
            this.north = north;
        }

        boolean holds(double lon, double lat) {
            return lon >= west && lon <= east && lat >= south && lat <= north;
        }

        JsonObject json(boolean withShape) {
            JsonObject area = new JsonObject();
            area.addProperty("id", code);
            area.addProperty("pid", parent);
            area.addProperty("code", code);
            area.addProperty("name", name);
            area.addProperty("level", level);
            area.addProperty("center", "[" + (west + east) / 2 + "," + (south + north) / 2 + "]");
            area.addProperty("extent", "[" + west + "," + south + "," + east + "," + north + "]");
            if (withShape) {
                area.addProperty("shape", polygon(west, south, east, north));
            }
            area.addProperty("success", true);
            return area;
        }
    }

    private final Function<String, String> userOfToken;
    private final Map<String, JsonObject> mapByApp = new HashMap<>();
    private final Map<String, JsonArray> treeByApp = new HashMap<>();
    private final Map<Integer, JsonArray> legendsByLayer = new HashMap<>();
    private final Map<String, Area> areas = new LinkedHashMap<>();
    private int lastNodeId;

    /** Answers under host's /qglcapp/msp/; a token is good while userOfToken knows its user. */
    public MapServer(StubServer host, Function<String, String> userOfToken) {
        this.userOfToken = userOfToken;
        host.route("/qglcapp/msp/", this::answer);
    }

    /** The app's base map: its centre, start zoom (null: the map's own) and online services, shown in order. */
    public void addMap(String appId, Integer zoom, double lon, double lat, String... services) {
        JsonObject map = new JsonObject();
        JsonArray center = new JsonArray();
        center.add(lon);
        center.add(lat);
        map.add("center", center);
        map.addProperty("zoom", zoom);
        map.add("services", new JsonArray());
        mapByApp.put(appId, map);
        for (String service : services) {
            addService(appId, null, service, null, null, null);
        }
    }

    /**
     * A service of the app's map, after those it has: a base map (layerId null: numbered in order, shown at
     * start) or a layer of its tree (hidden at start) with the service address, table and geometry type of
     * its features.
     */
    public void addService(String appId, String layerId, String name, String serverUrl, String tableId, String geometryType) {
        JsonArray list = mapByApp.get(appId).getAsJsonArray("services");
        JsonObject item = new JsonObject();
        item.addProperty("layerId", layerId == null ? String.valueOf(list.size() + 1) : layerId);
        item.addProperty("layerName", name);
        item.addProperty("visible", layerId == null ? 1 : 0);
        item.addProperty("zindex", 100 * (list.size() + 1));
        if (serverUrl != null) {
            item.addProperty("serverUrl", serverUrl);
            item.addProperty("tableId", tableId);
            item.addProperty("geometryType", geometryType);
        }
        list.add(item);
    }

    /** A top node of the app's tree: a group of layers, or (subject) a group of subjects. */
    public JsonObject addGroup(String appId, String name, boolean subject) {
        JsonObject group = node(0, "", name, subject ? "subject_group" : "group", null);
        group.add("children", new JsonArray());
        treeByApp.computeIfAbsent(appId, a -> new JsonArray()).add(group);
        return group;
    }

    /** A layer (or subject) of the group, drawn in the colour (#rrggbb). */
    public void addLayer(JsonObject group, String layerId, String name, String color) {
        String type = group.get("nodeType").getAsString().replace("group", "layer");
        group.getAsJsonArray("children").add(node(group.get("id").getAsInt(), layerId, name, type, color));
    }

    /** A legend row of the layer: a colour "rgb(r,g,b)" or an image "data:image/png;base64,…". */
    public void addLegend(int layerId, String title, String colorOrImage) {
        JsonObject legend = new JsonObject();
        legend.addProperty("title", title);
        boolean image = colorOrImage.startsWith("data:");
        legend.addProperty("s_type", image ? "img" : "color");
        legend.addProperty(image ? "img" : "color", colorOrImage);
        legendsByLayer.computeIfAbsent(layerId, l -> new JsonArray()).add(legend);
    }

    /** An area under parent (null for the root) covering the rectangle west..east, south..north. */
    public void addArea(String code, String parent, String name, double west, double south, double east, double north) {
        int level = parent == null ? 0 : areas.get(parent).level + 1;
        areas.put(code, new Area(code, parent, name, level, west, south, east, north));
    }

    private JsonObject node(int pid, String layerId, String name, String type, String color) {
        JsonObject node = new JsonObject();
        node.addProperty("id", ++lastNodeId);
        node.addProperty("pid", pid);
        node.addProperty("layerId", layerId);
        node.addProperty("nodeName", name);
        node.addProperty("nodeType", type);
        node.addProperty("nodeIconType", "color");
        node.addProperty("nodeIconValue", color == null ? "#00000000" : color);
        node.addProperty("sort", lastNodeId);
        return node;
    }

    private Object answer(StubServer.Request request) {
        String[] path = request.path.substring("/qglcapp/msp/".length()).split("/");
        String token = request.header("Authorization");
        boolean zq = path[0].equals("geoLocation");
        if (token == null || userOfToken.apply(token) == null) {
            return failure("401", "登录已失效", zq);
        }
        if (zq) {
            return area(path[3], path[5], path.length > 6 ? path[6] : null);
        }
        JsonObject body = request.body.length == 0 ? new JsonObject()
                : JsonParser.parseString(request.text()).getAsJsonObject();
        switch (path[1]) {
            case "getOnlineLayers.do":
                return data(mapByApp.get(body.get("appId").getAsString()));
            case "getPublicTree.do":
                return data(treeByApp.get(body.get("appId").getAsString()));
            case "getLegend.do":
                return data(legendsByLayer.getOrDefault(body.get("layerId").getAsInt(), new JsonArray()));
            default:
                return failure("404", "no such path", false);
        }
    }

    /** zq/queryChild/{service}/{parent}/0, zq/queryByCode/{service}/{code}/1, zq/queryAddressAll/{service}/{lon}/{lat}. */
    private Object area(String call, String first, String second) {
        if (call.equals("queryAddressAll")) {
            JsonArray holding = new JsonArray();
            for (Area area : areas.values()) {
                if (area.holds(Double.parseDouble(first), Double.parseDouble(second))) {
                    holding.add(area.json(false));
                }
            }
            return holding.size() > 0 ? holding : failure("404", "该位置不在任何政区内", true);
        }
        Area area = areas.get(first);
        if (area == null) {
            return failure("404", "无此政区", true);
        }
        if (call.equals("queryByCode")) {
            return area.json(true);
        }
        JsonArray children = new JsonArray();
        for (Area child : areas.values()) {
            if (first.equals(child.parent)) {
                children.add(child.json(false));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("item", area.json(false));
        answer.add("child", children);
        answer.addProperty("success", true);
        return answer;
    }

    /** The rectangle west..east, south..north as a GeoJSON polygon. */
    static String polygon(double west, double south, double east, double north) {
        return "{\"type\":\"Polygon\",\"coordinates\":[[[" + west + "," + south + "],[" + east + "," + south + "],["
                + east + "," + north + "],[" + west + "," + north + "],[" + west + "," + south + "]]]}";
    }

    static String data(JsonElement data) {
        if (data == null) {
            return failure("404", "该应用未配置地图", false);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "1000");
        answer.addProperty("msg", "成功");
        answer.add("datas", data);
        return answer.toString();
    }

    static String failure(String code, String msg, boolean zq) {
        JsonObject answer = new JsonObject();
        if (zq) {
            answer.addProperty("success", "false");
        }
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.addProperty("errorMsg", msg);
        return answer.toString();
    }
}
