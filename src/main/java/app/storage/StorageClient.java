package app.storage;

import com.obs.services.ObsClient;
import com.obs.services.model.PutObjectResult;

import java.io.File;

/**
 * Uploads files to the object storage (Huawei OBS) bucket used for crash logs.
 */
public class StorageClient {

    private final String accessKey;
    private final String secretKey;
    private final String endpoint;
    private final String bucket;

    public StorageClient(String accessKey, String secretKey, String endpoint, String bucket) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.endpoint = endpoint;
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    /**
     * Blocking upload of one file as bucket/key; null when the upload failed.
     */
    public PutObjectResult upload(String bucketName, String key, File file) {
        ObsClient client = null;
        try {
            client = new ObsClient(accessKey, secretKey, endpoint);
            return client.putObject(bucketName, key, file);
        } catch (Exception e) {
            return null;
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
