/*
 * Gson body that pairs a verification code with a uId, plus an email and an override flag.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailVerification {
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("uId")
    @Expose
    private String uId;
    @SerializedName("isOverrideEmail")
    @Expose
    private boolean isOverrideEmail;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * Sets only code and uId; email stays null and isOverrideEmail stays false until their setters
     * run.
     */
    public EmailVerification(String code, String uId) {
        this.code = code;
        this.uId = uId;
    }

    public EmailVerification() {
    }

    public boolean isOverrideEmail() {
        return isOverrideEmail;
    }

    public void setOverrideEmail(boolean overrideEmail) {
        isOverrideEmail = overrideEmail;
    }
}
