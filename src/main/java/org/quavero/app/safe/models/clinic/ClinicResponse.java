/*
 * Reads a clinic reply's "success" flag and "message" text; success is false and message null when
 * the reply lacks them.
 */
package org.quavero.app.safe.models.clinic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the clinic calls.
 */
public class ClinicResponse {

    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("message")
    @Expose
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
