/*
 * Maps a pending-request flag and an encounter type from JSON with Gson, which binds the keys
 * named in the SerializedName annotations to these private fields.
 */
package org.quavero.app.safe.models.physician;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingPhysicianData {

    /**
     * Both fields are primitives, so a missing key leaves false and 0 rather than null.
     */
    @SerializedName("isPendingRequest")
    @Expose
    private boolean isPendingRequest;
    @SerializedName("encounterType")
    @Expose
    private int encounterType;

    public boolean isIsPendingRequest() {
        return isPendingRequest;
    }

    public void setIsPendingRequest(boolean isPendingRequest) {
        this.isPendingRequest = isPendingRequest;
    }

    public int getEncounterType() {
        return encounterType;
    }

    public void setEncounterType(int encounterType) {
        this.encounterType = encounterType;
    }

}
