/*
 * Carries the transcode part of an extension policy as two JSON strings, status and agency, with a
 * getter for each; toString prints both under the label TranscodeBean.
 */
package app.obs.policy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TranscodePolicy
{
    @JsonProperty("status")
    private String status;

    @JsonProperty("agency")
    private String agency;

    /**
     * @return 媒体转码服务状态
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @return 媒体转码委托标识
     */
    public String getAgency()
    {
        return agency;
    }
    
    @Override
    public String toString()
    {
        return "TranscodeBean [status=" + status + ", agency=" + agency + "]";
    }

}
