/*
 * Wraps a v4 insurance reply: Gson reads the "dataResponse" object into a SetInsuranceRequestV4,
 * null when the key is absent.
 */
package org.quavero.app.safe.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of v4/insurance/info and v4/insurance/set.
 */
public class InsuranceResponseV4 {

    @SerializedName("dataResponse")
    @Expose
    private SetInsuranceRequestV4 dataResponse;

    public SetInsuranceRequestV4 getDataResponse() {
        return dataResponse;
    }
}
