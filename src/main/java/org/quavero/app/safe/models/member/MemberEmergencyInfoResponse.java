/*
 * Reads the outcome of saving emergency info: a success flag and a message, both read-only after
 * Gson fills them from the reply.
 */
package org.quavero.app.safe.models.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of member/saveemergencyinfo.
 */
public class MemberEmergencyInfoResponse {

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
