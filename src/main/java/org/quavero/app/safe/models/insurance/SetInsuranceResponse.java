/*
 * Reads the v3 insurance set reply, keeping only the integer under the exact key
 * "eligibleReturtType"; 0 when the key is absent.
 */
package org.quavero.app.safe.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of v3/insurance/set.
 */
public class SetInsuranceResponse {

    @SerializedName("eligibleReturtType")
    @Expose
    private int eligibleReturtType;

    public int getEligibleReturtType() {
        return eligibleReturtType;
    }
}
