/*
 * Holds an emergency contact: name, phone, email, relationship and a postal address, each mapped
 * by Gson under its SerializedName key. It can be filled by Gson from a reply or built by the
 * caller as a request body. Since each setter returns the same instance, a body can be assembled
 * in one expression such as new EmergencyContact().setFirstName(a).setLastName(b).setPhone(c).
 */
package org.quavero.app.safe.models.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The member's emergency contact (member/emergency/info and set). Setters return this for chaining.
 */
public class EmergencyContact {

    /**
     * No field is checked; any of them may be null or empty when the object is sent.
     */
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("relationship")
    @Expose
    private String relationship;
    @SerializedName("address1")
    @Expose
    private String address1;
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Every field is a String, zip included, so a value such as 02134 keeps its leading zero.
     */
    @SerializedName("zip")
    @Expose
    private String zip;

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns this instance, not a copy, so every call in a chain modifies the one object.
     */
    public EmergencyContact setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public EmergencyContact setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public EmergencyContact setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public EmergencyContact setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getRelationship() {
        return relationship;
    }

    public EmergencyContact setRelationship(String relationship) {
        this.relationship = relationship;
        return this;
    }

    public String getAddress1() {
        return address1;
    }

    public EmergencyContact setAddress1(String address1) {
        this.address1 = address1;
        return this;
    }

    public String getAddress2() {
        return address2;
    }

    public EmergencyContact setAddress2(String address2) {
        this.address2 = address2;
        return this;
    }

    public String getCity() {
        return city;
    }

    public EmergencyContact setCity(String city) {
        this.city = city;
        return this;
    }

    public String getState() {
        return state;
    }

    public EmergencyContact setState(String state) {
        this.state = state;
        return this;
    }

    public String getZip() {
        return zip;
    }

    public EmergencyContact setZip(String zip) {
        this.zip = zip;
        return this;
    }
}
