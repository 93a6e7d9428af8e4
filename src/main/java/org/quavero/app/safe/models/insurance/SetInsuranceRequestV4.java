/*
 * Carries a user's insurance details for a save request. These include plan identifiers, copays,
 * start date, state, card images, the policy-holder flag with the holder's details, and
 * eligibility results. SerializedName binds each field to a JSON key, and each field is also
 * marked with Expose, so the JSON names stay fixed even if the Java names change.
 */
package org.quavero.app.safe.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetInsuranceRequestV4 {
    /**
     * The key strings, not the field names, form the JSON contract. Renaming a field is harmless,
     * but changing a key changes what is sent.
     */
    @SerializedName("insuranceName")
    @Expose
    private String insuranceName;
    @SerializedName("policyNumber")
    @Expose
    private String policyNumber;
    @SerializedName("groupNumber")
    @Expose
    private String groupNumber;
    @SerializedName("planType")
    @Expose
    private String planType;
    @SerializedName("coPayOverall")
    @Expose
    private String coPayOverall;
    @SerializedName("coPaySpeciality")
    @Expose
    private String coPaySpeciality;
    @SerializedName("planStartDate")
    @Expose
    private String planStartDate;
    @SerializedName("insuranceState")
    @Expose
    private String insuranceState;
    @SerializedName("imageFront")
    @Expose
    private String imageFront;
    @SerializedName("imageBack")
    @Expose
    private String imageBack;
    /**
     * A boxed Boolean allows null for an unset answer, unlike the primitive flag below, which
     * defaults to false.
     */
    @SerializedName("notPolicyHolder")
    @Expose
    private Boolean notPolicyHolder;
    /**
     * Nests a whole Insurance object, so its fields serialize as a sub-object under this key.
     */
    @SerializedName("dependantPolicyHolderDetail")
    @Expose
    private Insurance dependantPolicyHolderDetail;

    /**
     * The primitive fields here start as false and 0 and can never be null, unlike the boxed
     * notPolicyHolder.
     */
    @SerializedName("isEligible")
    @Expose
    private boolean isEligible;

    /**
     * The key is spelled eligibleReturtType and must stay as written to match the JSON.
     */
    @SerializedName("eligibleReturtType")
    @Expose
    private int eligibleReturtType;

    @SerializedName("eligibleErrorResponse")
    @Expose
    private String eligibleErrorResponse;

    public String getInsuranceName() {
        return insuranceName;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getCoPayOverall() {
        return coPayOverall;
    }

    public void setCoPayOverall(String coPayOverall) {
        this.coPayOverall = coPayOverall;
    }

    public String getCoPaySpeciality() {
        return coPaySpeciality;
    }

    public void setCoPaySpeciality(String coPaySpeciality) {
        this.coPaySpeciality = coPaySpeciality;
    }

    public String getPlanStartDate() {
        return planStartDate;
    }

    public void setPlanStartDate(String planStartDate) {
        this.planStartDate = planStartDate;
    }

    public String getInsuranceState() {
        return insuranceState;
    }

    public void setInsuranceState(String insuranceState) {
        this.insuranceState = insuranceState;
    }

    public String getImageFront() {
        return imageFront;
    }

    public void setImageFront(String imageFront) {
        this.imageFront = imageFront;
    }

    public String getImageBack() {
        return imageBack;
    }

    public void setImageBack(String imageBack) {
        this.imageBack = imageBack;
    }

    /**
     * Returns null if no choice was set, so unboxing it straight into a boolean would throw.
     */
    public Boolean getNotPolicyHolder() {
        return notPolicyHolder;
    }

    public void setNotPolicyHolder(Boolean notPolicyHolder) {
        this.notPolicyHolder = notPolicyHolder;
    }

    public Insurance getDependantPolicyHolderDetail() {
        return dependantPolicyHolderDetail;
    }

    public void setDependantPolicyHolderDetail(Insurance dependantPolicyHolderDetail) {
        this.dependantPolicyHolderDetail = dependantPolicyHolderDetail;
    }

    /**
     * Named isEligible rather than getIsEligible, following the bean convention for a primitive
     * boolean. The JSON key still comes from the annotation.
     */
    public boolean isEligible() {
        return isEligible;
    }

    public void setEligible(boolean eligible) {
        isEligible = eligible;
    }

    public int getEligibleReturtType() {
        return eligibleReturtType;
    }

    public void setEligibleReturtType(int eligibleReturtType) {
        this.eligibleReturtType = eligibleReturtType;
    }

    public String getEligibleErrorResponse() {
        return eligibleErrorResponse;
    }

    public void setEligibleErrorResponse(String eligibleErrorResponse) {
        this.eligibleErrorResponse = eligibleErrorResponse;
    }
}
