/*
 * Carries the cid, afid and campaignType strings of an attribution reply as Gson reads them; only
 * campaignType has a setter, so a caller can overwrite it after parsing while cid and afid stay as
 * received.
 */
package org.quavero.app.safe.models.referral;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A campaign attribution of LinkTrustAffiliate/GetCIDAFIDByIP.
 */
public class CIDAFIDByIP {

    @SerializedName("cid")
    @Expose
    private String cid;
    @SerializedName("afid")
    @Expose
    private String afid;
    @SerializedName("campaignType")
    @Expose
    private String campaignType;

    public String getCid() {
        return cid;
    }

    public String getAfid() {
        return afid;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }
}
