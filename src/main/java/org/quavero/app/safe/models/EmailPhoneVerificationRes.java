/*
 * Verification reply that Gson fills from JSON; success, code and message describe the outcome and
 * data holds the payload, while the setters for code and message let a caller fill those two by
 * hand.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of Account/ValidateEmail and Account/ValidatePhone. On an error status the body carries the same
 * "message" and "code" keys.
 */
public class EmailPhoneVerificationRes {

    /**
     * A primitive, so it reads false when the key is absent.
     */
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private EmailPhoneData data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EmailPhoneData getData() {
        return data;
    }
}
