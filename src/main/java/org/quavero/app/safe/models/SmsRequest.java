/*
 * Holds the destination number and message text of one SMS. Both are set through the two setters
 * and sent unchanged; an unset field stays null.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Message/sendsms.
 */
public class SmsRequest {

    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("text")
    @Expose
    private String text;

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setText(String text) {
        this.text = text;
    }
}
