/*
 * Holds the member fields of a register request; Gson maps each field to the JSON key named in its
 * @SerializedName, and @Expose keeps the field in when Gson is set to skip fields without it.
 */
package org.quavero.app.safe.signupmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The member part of a member/register request.
 */
public class SignUpMember {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    /**
     * Unlike the String fields, which Gson leaves out when they are null under its default
     * settings, this primitive flag is always written, as false until its setter is called.
     */
    @SerializedName("badgeSharingEnabled")
    @Expose
    private boolean badgeSharingEnabled;
    @SerializedName("biometricEnabled")
    @Expose
    private boolean biometricEnabled;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBadgeSharingEnabled(boolean badgeSharingEnabled) {
        this.badgeSharingEnabled = badgeSharingEnabled;
    }

    public void setBiometricEnabled(boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }
}
