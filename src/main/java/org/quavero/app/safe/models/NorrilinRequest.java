/*
 * Holds the fields sent as the body of the ID document and face check upload. Callers fill it
 * through the setters, and Gson turns the annotated fields into JSON keys named by each
 * @SerializedName. The class has setters only, so Java code writes it but never reads it back.
 * With Gson's default settings a String left unset is left out of the JSON, while
 * faceMatchPercentage, a primitive int, is always written and reads 0 if never set.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Norrilin/manageacuantdata: the ID document and face check results.
 */
public class NorrilinRequest {

    @SerializedName("transactionId")
    @Expose
    private String transactionId;
    /**
     * Primitive int, so the caller must round or cut a fractional percentage before setting it;
     * 87.6 passed through an (int) cast becomes 87.
     */
    @SerializedName("faceMatchPercentage")
    @Expose
    private int faceMatchPercentage;
    /**
     * The liveness and authentication outcomes travel as strings, not booleans, so whatever text
     * the caller sets, such as "true" or "1", is sent unchanged.
     */
    @SerializedName("isLivenessTest")
    @Expose
    private String isLivenessTest;
    @SerializedName("isAuthenticated")
    @Expose
    private String isAuthenticated;
    @SerializedName("documentType")
    @Expose
    private String documentType;
    @SerializedName("documentNumber")
    @Expose
    private String documentNumber;
    @SerializedName("faceImageUrl")
    @Expose
    private String faceImageUrl;
    @SerializedName("backImageUrl")
    @Expose
    private String backImageUrl;
    @SerializedName("frontImageUrl")
    @Expose
    private String frontImageUrl;
    @SerializedName("signImageUrl")
    @Expose
    private String signImageUrl;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    /**
     * Date of birth is a free-form string; nothing here checks its format.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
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

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setFaceMatchPercentage(int faceMatchPercentage) {
        this.faceMatchPercentage = faceMatchPercentage;
    }

    public void setIsLivenessTest(String isLivenessTest) {
        this.isLivenessTest = isLivenessTest;
    }

    public void setIsAuthenticated(String isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public void setBackImageUrl(String backImageUrl) {
        this.backImageUrl = backImageUrl;
    }

    public void setFrontImageUrl(String frontImageUrl) {
        this.frontImageUrl = frontImageUrl;
    }

    public void setSignImageUrl(String signImageUrl) {
        this.signImageUrl = signImageUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
