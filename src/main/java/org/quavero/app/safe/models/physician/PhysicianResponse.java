package org.quavero.app.safe.models.physician;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the physician search and list calls.
 */
public class PhysicianResponse {

    @SerializedName("data")
    @Expose
    private PhysicianData data;

    public PhysicianData getData() {
        return data;
    }
}
