/*
 * Gson request body for member sign-up. It pairs a SignUpMember object with a password under the
 * keys "member" and "password".
 */
package org.quavero.app.safe.signupmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpMemberReq {
    /**
     * Both fields start as null and are written only by their setters.
     */
    @SerializedName("member")
    @Expose
    private SignUpMember member;
    @SerializedName("password")
    @Expose
    private String password;

    public void setMember(SignUpMember member) {
        this.member = member;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SignUpMember getMember() {
        return member;
    }

    public String getPassword() {
        return password;
    }
}
