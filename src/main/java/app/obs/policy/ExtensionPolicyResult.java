package app.obs.policy;

import com.obs.services.model.HeaderResponse;

import q2.w_2;

public class ExtensionPolicyResult extends HeaderResponse
{

    @w_2("fetch")
    private FetchPolicy fetch;

    @w_2("transcode")
    private TranscodePolicy transcode;

    @w_2("compress")
    private CompressPolicy compress;

    /**
     * Creates empty sub-policies so toString can call their getters without null checks. Each then
     * reports null status and agency until filled.
     */
    public ExtensionPolicyResult()
    {
        this.fetch = new FetchPolicy();
        this.transcode = new TranscodePolicy();
        this.compress = new CompressPolicy();
    }
    
    @Override
    public String toString()
    {
        return "ExtensionPolicyResult [fetch status=" +fetch.getStatus() + ", fetch agency=" +fetch.getAgency()
        +", transcode status="+transcode.getStatus() +", transcode agency=" +transcode.getAgency()
        +  ", compress status=" + compress.getStatus()+ ", compress agency=" + compress.getAgency() +"]";
    }

}
