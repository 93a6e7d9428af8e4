/*
 * Wraps a single health system identifier sent under the JSON key healthSystemId; the value stays
 * 0 until setHealthSystemId is called.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OneUpDemographicRequest {

    @SerializedName("healthSystemId")
    @Expose
    private long healthSystemId;

    public long getHealthSystemId() {
        return healthSystemId;
    }

    public void setHealthSystemId(long healthSystemId) {
        this.healthSystemId = healthSystemId;
    }
}
