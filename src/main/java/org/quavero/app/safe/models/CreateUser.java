/*
 * Registration payload that Gson turns into a JSON body with the keys named in each
 * @SerializedName; the constructor sets all five fields at once, and the class offers no way to
 * read or change them afterwards.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of account/mobile/register.
 */
public class CreateUser {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("phone")
    @Expose
    private String phone;

    public CreateUser(String email, String password, String firstName, String lastName, String phone) {
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
    }
}
