package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the password reset calls; it names the account's email.
 */
public class ForgotPasswordResponse {

    @SerializedName("forgotPasswordData")
    @Expose
    private Email forgotPasswordData;

    public Email getForgotPasswordData() {
        return forgotPasswordData;
    }
}
