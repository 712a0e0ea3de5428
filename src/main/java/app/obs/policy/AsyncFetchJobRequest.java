package app.obs.policy;

import q2.w_2;

/**
 * Asynchronous fetch job: copy url into bucket under key. Host, md5, callback body type, callback
 * host, file type and ignoreSameKey have no getters; only toString reads them.
 */
public class AsyncFetchJobRequest
{

    @w_2("url")
    private String url;

    @w_2("bucket")
    private String bucket;

    @w_2("host")
    private String host;//目标文件所在bucket的地址

    @w_2("key")
    private String key;//目标文件在bucket中名称

    @w_2("md5")
    private String md5;//拉取后的文件md5值

    @w_2("callbackurl")
    private String callbackUrl;//任务执行状态通知地址

    @w_2("callbackbody")
    private String callbackBody;//任务执行状态回调内容

    @w_2("callbackbodytype")
    private String callbackBodyType;//执行回调时的content type的值

    @w_2("callbackhost")
    private String callbackHost;//执行回调时头部host的值

    @w_2("file_type")
    private String fileType;//目标文件的media_type

    /**
     * Without a value it defaults to false.
     */
    @w_2("ignore_same_key")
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
        return "CreateAsyncFetchJobsRequest [url=" + url + ", bucket=" + bucket + ", host=" + host + ", key=" + key + ", md5=" + md5 + ", callBackUrl="
            + callbackUrl + ", callBackBody=" + callbackBody + ", callBackBodyType=" + callbackBodyType + ", callBackHost=" + callbackHost + ", fileType="
            + fileType + ", ignoreSameKey=" + ignoreSameKey + "]";
    }

}
