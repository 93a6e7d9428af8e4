/*
 * Gson fills both fields from the reply's JSON keys. With no setters, a missing key leaves
 * messageCode at 0 and message null.
 */
package org.quavero.app.safe.activities.statusshare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of sharestatus/sharestatus.
 */
public class ShareStatusResponse {

    @SerializedName("messageCode")
    @Expose
    private int messageCode;
    @SerializedName("message")
    @Expose
    private String message;

    public int getMessageCode() {
        return messageCode;
    }

    public String getMessage() {
        return message;
    }
}
