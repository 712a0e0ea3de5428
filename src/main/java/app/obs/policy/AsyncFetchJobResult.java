package app.obs.policy;

import com.obs.services.model.HeaderResponse;

import q2.w_2;

/**
 * Job id and wait time, with no getters; only toString reads them.
 */
public class AsyncFetchJobResult extends HeaderResponse
{
    @w_2(value = "id")
    private String jobId;//任务id

    @w_2(value = "Wait")
    private int waitTime;//等待时间

    @Override
    public String toString()
    {
        return "CreateAsynchFetchJobsResult [id=" + jobId + ", Wait=" + waitTime + "]";
    }

}
