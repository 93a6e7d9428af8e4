/*
 * Holds the phone number to validate; it is set through the one setter and sent exactly as given,
 * with no formatting.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Account/ValidatePhone.
 */
public class PhoneVerificationRequest {

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
