// Stand-in for the object storage that crash logs are uploaded to (res/values/servers_storage.xml):
// one account (access key), its buckets, and the objects put into them (PUT /<bucket>/<key>).
package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class ObjectStoreServer extends StubServer {
    /** The port of storage_endpoint. */
    public static final int PORT = 18361;
    /** The account (storage_access_key) and bucket that CrashLogUploader puts crash logs in. */
    public static final String CRASH_LOG_KEY = "crash-log-writer";
    public static final String CRASH_LOG_BUCKET = "mapzonelog";

    private final String accessKey;
    private final Map<String, Map<String, byte[]>> buckets = new TreeMap<>();

    /** Serves the account with this access key and its buckets. */
    public ObjectStoreServer(String accessKey, String... bucketNames) throws IOException {
        super(PORT);
        this.accessKey = accessKey;
        for (String name : bucketNames) {
            buckets.put(name, new TreeMap<>());
        }
        route("/", this::put);
    }

    /** The objects of a bucket by key, in key order. */
    public Map<String, byte[]> objects(String bucket) {
        return buckets.get(bucket);
    }

    private Object put(Request request) throws IOException {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.contains(" " + accessKey + ":")) {
            throw new IOException("access denied");
        }
        int slash = request.path.indexOf('/', 1);
        Map<String, byte[]> bucket = slash < 0 ? null : buckets.get(request.path.substring(1, slash));
        if (!"PUT".equals(request.method) || bucket == null) {
            throw new IOException("no such bucket or method: " + request.method + " " + request.path);
        }
        bucket.put(request.path.substring(slash + 1), request.body);
        return "";
    }
}
