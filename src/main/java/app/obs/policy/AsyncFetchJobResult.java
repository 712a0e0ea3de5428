/*
 * Holds the reply to an asynchronous fetch job, reading the job id from JSON key "id" and the wait
 * time from "Wait", on top of HeaderResponse data.
 */
package app.obs.policy;

import com.obs.services.model.HeaderResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AsyncFetchJobResult extends HeaderResponse
{
    @JsonProperty(value = "id")
    private String jobId;//任务id

    @JsonProperty(value = "Wait")
    private int waitTime;//等待时间

    @Override
    public String toString()
    {
        return "CreateAsynchFetchJobsResult [id=" + jobId + ", Wait=" + waitTime + "]";
    }

}
