/*
 * Builds the JSON body of an insurance set call: callers fill it through setters only, and Gson
 * writes each field under its SerializedName key. Besides insurer, member id and group it carries
 * the notPolicyHolder flag with the holder's relationship, birth date, phone and address. Strings
 * left unset stay null.
 */
package org.quavero.app.safe.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the insurance set calls when the member is not the policy holder.
 */
public class SetInsurance {

    @SerializedName("insurer")
    @Expose
    private String insurer;
    @SerializedName("insuranceId")
    @Expose
    private String insuranceId;
    @SerializedName("group")
    @Expose
    private String group;
    /**
     * A primitive boolean, so it is false unless setNotPolicyHolder(true) is called, never null.
     */
    @SerializedName("notPolicyHolder")
    @Expose
    private boolean notPolicyHolder;
    @SerializedName("relationship")
    @Expose
    private String relationship;
    /**
     * A plain string; the class checks no date format, so the caller must supply the form the
     * server expects.
     */
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    @SerializedName("phone")
    @Expose
    private String phone;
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
     * The key here is "zipCode", while Facility and EmergencyContact use "zip" for the same kind
     * of value.
     */
    @SerializedName("zipCode")
    @Expose
    private String zipCode;

    public void setInsurer(String insurer) {
        this.insurer = insurer;
    }

    public void setInsuranceId(String insuranceId) {
        this.insuranceId = insuranceId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setNotPolicyHolder(boolean notPolicyHolder) {
        this.notPolicyHolder = notPolicyHolder;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
