/*
 * Models the JSON body of an asynchronous fetch job: a source url, the target bucket, host and
 * key, an optional md5, callback settings, a file type and an ignore_same_key flag. Each field is
 * bound by its annotated JSON key. The class has no setters or constructor of its own, so values
 * arrive through those annotated fields, for example when Jackson reads or writes the JSON.
 */
package app.obs.policy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AsyncFetchJobRequest
{

    @JsonProperty("url")
    private String url;

    @JsonProperty("bucket")
    private String bucket;

    @JsonProperty("host")
    private String host;//目标文件所在bucket的地址

    @JsonProperty("key")
    private String key;//目标文件在bucket中名称

    @JsonProperty("md5")
    private String md5;//拉取后的文件md5值

    /**
     * The JSON keys for the callback fields are all lower case ("callbackurl", "callbackbody"),
     * unlike the camelCase Java names, and only the key matters on the wire.
     */
    @JsonProperty("callbackurl")
    private String callbackUrl;//任务执行状态通知地址

    @JsonProperty("callbackbody")
    private String callbackBody;//任务执行状态回调内容

    @JsonProperty("callbackbodytype")
    private String callbackBodyType;//执行回调时的content type的值

    @JsonProperty("callbackhost")
    private String callbackHost;//执行回调时头部host的值

    @JsonProperty("file_type")
    private String fileType;//目标文件的media_type

    /**
     * A primitive boolean, so it starts as false when the JSON has no ignore_same_key entry.
     */
    @JsonProperty("ignore_same_key")
    private boolean ignoreSameKey;

    /**
     * 源地址
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * 目标文件所在bucket
     * @return 目标文件所在bucket
     */
    public String getBucket()
    {
        return bucket;
    }

    /**
     * @return 目标文件在bucket中名称
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return callBackUrl 任务执行状态通知地址
     */
    public String getCallbackUrl()
    {
        return callbackUrl;
    }

    /**
     * @return callbackBody 任务执行状态回调内容
     */
    public String getCallbackBody()
    {
        return callbackBody;
    }

    @Override
    public String toString()
    {
        // The printed prefix is CreateAsyncFetchJobsRequest, not the class name, and every field
        // is included.
        return "CreateAsyncFetchJobsRequest [url=" + url + ", bucket=" + bucket + ", host=" + host + ", key=" + key + ", md5=" + md5 + ", callBackUrl="
            + callbackUrl + ", callBackBody=" + callbackBody + ", callBackBodyType=" + callbackBodyType + ", callBackHost=" + callbackHost + ", fileType="
            + fileType + ", ignoreSameKey=" + ignoreSameKey + "]";
    }

}
