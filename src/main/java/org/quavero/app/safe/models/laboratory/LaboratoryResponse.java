/*
 * Reads the "success" flag and "message" text of a laboratory reply; both have getters only, so
 * nothing changes them after Gson fills them.
 */
package org.quavero.app.safe.models.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the laboratory calls.
 */
public class LaboratoryResponse {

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
