/*
 * Holds a provider entry for Gson to write as a JSON request body; the constructor sets all seven
 * values, and with no getters or setters an instance is built whole and then only serialised.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of v2/UnverifiedProvider/add: a provider the member found through the Google place look-up.
 */
public class AddPhysician {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * An int code, so it goes out as a JSON number rather than as text.
     */
    @SerializedName("providerType")
    @Expose
    private int providerType;

    public AddPhysician(String name, String street, String city, String state, String zip, String phone, int providerType) {
        this.name = name;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.phone = phone;
        this.providerType = providerType;
    }
}
