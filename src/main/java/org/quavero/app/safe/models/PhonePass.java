/*
 * Carries the old and new password for a change request. Both are fixed in the constructor, and
 * with no getters the strings leave Java only through Gson serialization.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of account/mobile/changePassword.
 */
public class PhonePass {

    @SerializedName("oldPassword")
    @Expose
    private String oldPassword;
    @SerializedName("newPassword")
    @Expose
    private String newPassword;

    public PhonePass(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
