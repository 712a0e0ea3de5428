/*
 * Groups three policy parts, fetch, transcode and compress, each a status and agency pair read
 * from the JSON key of the same name, on top of HeaderResponse data.
 */
package app.obs.policy;

import com.obs.services.model.HeaderResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExtensionPolicyResult extends HeaderResponse
{

    @JsonProperty("fetch")
    private FetchPolicy fetch;

    @JsonProperty("transcode")
    private TranscodePolicy transcode;

    @JsonProperty("compress")
    private CompressPolicy compress;

    /**
     * All three parts are created up front so toString can call their getters directly; a part
     * left empty prints null for its status and agency.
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
