/*
 * Reads the pending physician request reply, keeping only its "data" object as a
 * PendingPhysicianData, null if absent.
 */
package org.quavero.app.safe.models.physician;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of v2/Physician/IsPendingRequest.
 */
public class PendingPhysicianRequest {

    @SerializedName("data")
    @Expose
    private PendingPhysicianData data;

    public PendingPhysicianData getData() {
        return data;
    }
}
