// Stand-in for the place-search server (GET .../v2/search?postStr=<json>&type=query&tk=<key>):
// holds places with their administrative codes and answers keyword searches ("pois", queryType 1)
// and suggestions ("suggests", queryType 4) within the map box or an administrative code.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceSearchServer extends StubServer {
    /** The port of the address in res/values/servers_portal.xml (portal_search_server). */
    public static final int PORT = 18342;

    private static class Place {
        final String name, address, gbCode;
        final double lon, lat;

        Place(String name, String address, String gbCode, double lon, double lat) {
            this.name = name;
            this.address = address;
            this.gbCode = gbCode;
            this.lon = lon;
            this.lat = lat;
        }
    }

    private final List<Place> places = new ArrayList<>();
    private final String key;

    public PlaceSearchServer(String key) throws IOException {
        this(PORT, key);
    }

    public PlaceSearchServer(int port, String key) throws IOException {
        super(port);
        this.key = key;
        route("/v2/search", this::search);
    }

    public void addPlace(String name, String address, String gbCode, double lon, double lat) {
        places.add(new Place(name, address, gbCode, lon, lat));
    }

    private Object search(Request request) {
        JsonObject answer = new JsonObject();
        if (!key.equals(request.param("tk"))) {
            answer.addProperty("msg", "权限验证失败");
            return answer.toString();
        }
        JsonObject post = JsonParser.parseString(request.param("postStr")).getAsJsonObject();
        String word = post.get("keyWord").getAsString();
        String specify = post.has("specify") ? post.get("specify").getAsString() : null;
        double[] box = bound(post.has("mapBound") ? post.get("mapBound").getAsString() : null);
        int start = post.has("start") ? post.get("start").getAsInt() : 0;
        int count = post.has("count") ? post.get("count").getAsInt() : 10;
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            boolean inArea = specify != null ? place.gbCode.startsWith(specify.replaceAll("0+$", ""))
                    : box == null || (place.lon >= box[0] && place.lat >= box[1] && place.lon <= box[2] && place.lat <= box[3]);
            if (inArea && (place.name.contains(word) || place.address.contains(word))) {
                found.add(place);
            }
        }
        boolean suggest = "4".equals(post.has("queryType") ? post.get("queryType").getAsString() : "1");
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            Place place = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("name", place.name);
            item.addProperty("address", place.address);
            if (suggest) {
                item.addProperty("gbCode", place.gbCode);
            } else {
                item.addProperty("lonlat", String.format(Locale.US, "%.6f,%.6f", place.lon, place.lat));
            }
            items.add(item);
        }
        answer.addProperty("count", found.size());
        answer.add(suggest ? "suggests" : "pois", items);
        return answer.toString();
    }

    private static double[] bound(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                Double.parseDouble(parts[2]), Double.parseDouble(parts[3])};
    }
}
