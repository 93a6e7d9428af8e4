/*
 * Holds the member's profile as Gson reads it from a reply and writes it back in a request. Most
 * profile fields have both a getter and a setter. The id, verification flags, avatar, patient and
 * payment ids and badge flag have getters only, so Java code can read them but not change them.
 * Fields absent from the JSON keep Java defaults: 0 for numbers, false for booleans, null for
 * strings.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in member as the backend and the identity server hand it out.
 */
public class User {

    /**
     * Primitive int, so a member read without an id key has id 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    /**
     * The birth date is kept as the string the server sent; nothing here parses it or checks its
     * format.
     */
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("apartmentOrSuiteNumber")
    @Expose
    private String apartmentOrSuiteNumber;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("avatarUrl")
    @Expose
    private String avatarUrl;
    /**
     * emailVerified and phoneVerified are primitive booleans, so an absent key reads as false, the
     * same as an unverified member.
     */
    @SerializedName("emailVerified")
    @Expose
    private boolean emailVerified;
    @SerializedName("phoneVerified")
    @Expose
    private boolean phoneVerified;
    /**
     * Unlike the two boolean verification flags, this one is an int, so it can hold codes other
     * than 0 and 1. Gson fails when it tries to read a JSON true or false into it.
     */
    @SerializedName("isVerified")
    @Expose
    private int isVerified;
    @SerializedName("patientPid")
    @Expose
    private String patientPid;
    /**
     * Read from the reply only. With no setter, Java code cannot change it, yet Gson still writes
     * the value it read when this object is serialized.
     */
    @SerializedName("stripeCustomerId")
    @Expose
    private String stripeCustomerId;
    @SerializedName("emailNotification")
    @Expose
    private boolean emailNotification;
    @SerializedName("messageNotification")
    @Expose
    private boolean messageNotification;
    @SerializedName("badgesharingenabled")
    @Expose
    private boolean badgesharingenabled;
    @SerializedName("addressCanbeBlank")
    @Expose
    private boolean addressCanbeBlank;

    public int getId() {
        return id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getApartmentOrSuiteNumber() {
        return apartmentOrSuiteNumber;
    }

    public void setApartmentOrSuiteNumber(String apartmentOrSuiteNumber) {
        this.apartmentOrSuiteNumber = apartmentOrSuiteNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Named getEmailVerified rather than isEmailVerified; it returns the same primitive flag,
     * false when the reply lacks it.
     */
    public boolean getEmailVerified() {
        return emailVerified;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getPatientPid() {
        return patientPid;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public boolean isMessageNotification() {
        return messageNotification;
    }

    public void setMessageNotification(boolean messageNotification) {
        this.messageNotification = messageNotification;
    }

    public boolean isBadgesharingenabled() {
        return badgesharingenabled;
    }

    /**
     * A setter with no getter, so the value reaches the server only through serialization.
     */
    public void setAddressCanbeBlank(boolean addressCanbeBlank) {
        this.addressCanbeBlank = addressCanbeBlank;
    }

    /**
     * First and last name joined by a space.
     */
    public String getFullName() {
        // Plain concatenation, so a null part becomes the text null: a first name of Jo with no
        // last name gives "Jo null". Surrounding spaces in either part are kept.
        return firstName + " " + lastName;
    }
}
