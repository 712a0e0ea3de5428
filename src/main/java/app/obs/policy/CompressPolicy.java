package app.obs.policy;

import q2.w_2;

/**
 * Compression status and delegation id; the class has no setters and both are null on
 * construction.
 */
public class CompressPolicy
{
    @w_2("status")
    private String status;

    @w_2("agency")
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
