/*
 * Carries the fetch part of an extension policy as two JSON strings, status and agency, with a
 * getter for each; toString prints both under the label FetchBean.
 */
package app.obs.policy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FetchPolicy
{
    @JsonProperty("status")
    private String status;

    @JsonProperty("agency")
    private String agency;

    /**
     * @return 拉流服务状态
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @return 拉流服务委托标识
     */
    public String getAgency()
    {
        return agency;
    }
    
    @Override
    public String toString()
    {
        return "FetchBean [status=" + status + ", agency=" + agency + "]";
    }

}
