// Stand-in for the public IP-lookup service (ip_lookup_url) that device binding asks for the caller's address and city.
package stubs;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class IpLookupServer extends StubServer {

    public static final int PORT = 18083;

    /** Address prefixes and the place each one lies in. */
    private final Map<String, String> places = new LinkedHashMap<>();

    public IpLookupServer() throws IOException {
        super(PORT);
        places.put("127.", "本机");
        places.put("10.", "内网");
        places.put("192.168.", "局域网");
        route("/json", request -> {
            String city = "";
            for (Map.Entry<String, String> place : places.entrySet()) {
                if (request.remoteIp.startsWith(place.getKey())) {
                    city = place.getValue();
                }
            }
            return new JSONObject().put("ip", request.remoteIp).put("city", city).toString();
        });
    }
}
