/*
 * Carries the compress part of an extension policy as two JSON strings, status and agency, with a
 * getter for each; toString prints both under the label CompressBean.
 */
package app.obs.policy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CompressPolicy
{
    @JsonProperty("status")
    private String status;

    @JsonProperty("agency")
    private String agency;

    /**
     * @return 文件压缩状态
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @return 文件压缩委托标识
     */
    public String getAgency()
    {
        return agency;
    }
    
    @Override
    public String toString()
    {
        return "CompressBean [status=" + status + ", agency=" + agency + "]";
    }

}
