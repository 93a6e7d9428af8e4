/*
 * Gson model that reads one referral URL string from a JSON response.
 */
package org.quavero.app.safe.models.referral;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferralLink {
    /**
     * The JSON key contains spaces, so the value only maps if the server sends exactly "New App
     * Installs".
     */
    @SerializedName("New App Installs")
    @Expose
    private String referralURL;

    public String getReferralURL() {
        return referralURL;
    }

    public void setReferralURL(String referralURL) {
        this.referralURL = referralURL;
    }
}
