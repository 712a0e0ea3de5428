// Stand-in for the attachment server (adjunct_server_url) that records' photos and videos are downloaded from.
package stubs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AdjunctServer extends StubServer {

    public static final int PORT = 18351;

    /** The files it holds, by project, record (its MZGUID, with the photo type) and file name. */
    private final Map<String, byte[]> files = new HashMap<>();

    public AdjunctServer() throws IOException {
        super(PORT);
        // adjunct/<record>/<file name>?project=<project id>: the file, or 404 when it holds none
        route("/adjunct/", request -> {
            String[] parts = request.path.split("/");
            String project = request.param("project") == null ? "" : request.param("project");
            byte[] file = parts.length == 4 ? files.get(key(project, parts[2], parts[3])) : null;
            if (file == null) {
                throw new NotFound(request.path);
            }
            return file;
        });
    }

    /** Puts a record's file on the server. */
    public void put(String project, String mainBodyGuid, String fileName, byte[] content) {
        files.put(key(project, mainBodyGuid, fileName), content);
    }

    private static String key(String project, String mainBodyGuid, String fileName) {
        return project + "/" + mainBodyGuid + "/" + fileName;
    }
}
