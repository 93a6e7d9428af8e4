/*
 * Gson fills the three fields from the JSON keys named in @SerializedName. Callers get only
 * getters, so a parsed reply cannot be changed through this class.
 */
package org.quavero.app.safe.activities.statusreceive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of sharestatus/fetchsharestatus: a message code, its message and the shared status.
 */
public class ReceivedStatusResponse {

    @SerializedName("messageCode")
    @Expose
    private int messageCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private ReceivedStatusData data;

    public int getMessageCode() {
        return messageCode;
    }

    public String getMessage() {
        return message;
    }

    public ReceivedStatusData getData() {
        return data;
    }
}
