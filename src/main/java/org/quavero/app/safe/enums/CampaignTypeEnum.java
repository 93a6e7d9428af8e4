/*
 * Each constant carries the string used for it in the data, which differs from name(); for example
 * SIGN_UP is "SignUp", so matching must use getText.
 */
package org.quavero.app.safe.enums;

/**
 * Campaign types of LinkTrustAffiliate/GetCIDAFIDByIP entries (CIDAFIDByIP.campaignType).
 */
public enum CampaignTypeEnum {
    SIGN_UP("SignUp"),
    GET_PURCHASED("GetPurchased");

    private final String text;

    CampaignTypeEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
