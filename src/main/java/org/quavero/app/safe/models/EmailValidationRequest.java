/*
 * Request body that sends an email with a flag to override validation, under the capitalized keys
 * Email and OverrideValidation.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailValidationRequest {
    @SerializedName("Email")
    @Expose
    private String Email;

    /**
     * Stays false, and is sent as false, unless setOverrideValidation is called.
     */
    @SerializedName("OverrideValidation")
    @Expose
    private boolean OverrideValidation;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public boolean getOverrideValidation() {
        return OverrideValidation;
    }

    public void setOverrideValidation(boolean overrideValidation) {
        OverrideValidation = overrideValidation;
    }
}
