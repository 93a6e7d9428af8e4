/*
 * Request body that Gson serialises from a status number and a status date, both set through
 * setters before the call.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT Message that deletes a message.
 */
public class DeleteMessage {

    /**
     * Stays 0 if setStatus is never called.
     */
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("statusDate")
    @Expose
    private String statusDate;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }
}
