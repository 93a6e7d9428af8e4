/*
 * Wraps the link check under a data key. getData() returns null when the reply has no data object,
 * so callers must check it before reading the flag.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of OneUpHealth/IsPatientPortalAccountLinked.
 */
public class PatientPortalLinkedResponse {

    @SerializedName("data")
    @Expose
    private PortalLinked data;

    public PortalLinked getData() {
        return data;
    }

    /**
     * A static nested class, so Gson can create it without an outer instance.
     */
    public static class PortalLinked {
        @SerializedName("isPatientPortalAccountLinked")
        @Expose
        private boolean isPatientPortalAccountLinked;

        public boolean getIsPatientPortalAccountLinked() {
            return isPatientPortalAccountLinked;
        }
    }
}
