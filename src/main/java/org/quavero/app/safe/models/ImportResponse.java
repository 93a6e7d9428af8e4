/*
 * Gson model of an import record returned by the server. It holds the record id and member id;
 * type, status and priority codes; clinic, provider, physician and laboratory ids; state, deadline
 * and creation text; last-update data; provider information; a signature id; and a linked
 * message's type and id. Every member is a plain getter and setter, so values are kept as
 * received. JSON keys that are missing leave ints at 0 and strings at null, so an id of 0 cannot
 * be told apart from a missing one.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImportResponse {
    /**
     * Each key matches its field name, so changing a key means editing the annotation and not only
     * renaming the field.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("memberId")
    @Expose
    private int memberId;
    /**
     * Type, status and priority arrive as bare integer codes; this class gives them no meaning.
     */
    @SerializedName("importRequestType")
    @Expose
    private int importRequestType;
    @SerializedName("importRequestStatus")
    @Expose
    private int importRequestStatus;
    @SerializedName("importRequestPriority")
    @Expose
    private int importRequestPriority;
    @SerializedName("clinicId")
    @Expose
    private int clinicId;
    /**
     * Unverified provider, physician and laboratory ids are separate fields, and any that the JSON
     * leaves out stays 0.
     */
    @SerializedName("unverifiedProviderId")
    @Expose
    private int unverifiedProviderId;
    @SerializedName("physicianId")
    @Expose
    private int physicianId;
    @SerializedName("laboratoryId")
    @Expose
    private int laboratoryId;
    /**
     * State, deadline and created are raw strings; no date or code parsing happens here.
     */
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("deadline")
    @Expose
    private String deadline;
    @SerializedName("created")
    @Expose
    private String created;
    /**
     * lastUpdated is an int, unlike the string created and deadline, so a JSON string here, or a
     * number beyond the int range, makes Gson fail to parse.
     */
    @SerializedName("lastUpdated")
    @Expose
    private int lastUpdated;
    @SerializedName("lastUpdatedMemberId")
    @Expose
    private int lastUpdatedMemberId;
    @SerializedName("providerInformation")
    @Expose
    private String providerInformation;
    @SerializedName("userSignatureId")
    @Expose
    private int userSignatureId;
    /**
     * messageType and messageId both default to 0 when the JSON omits them.
     */
    @SerializedName("messageType")
    @Expose
    private int messageType;
    @SerializedName("messageId")
    @Expose
    private int messageId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getImportRequestType() {
        return importRequestType;
    }

    public void setImportRequestType(int importRequestType) {
        this.importRequestType = importRequestType;
    }

    public int getImportRequestStatus() {
        return importRequestStatus;
    }

    public void setImportRequestStatus(int importRequestStatus) {
        this.importRequestStatus = importRequestStatus;
    }

    public int getImportRequestPriority() {
        return importRequestPriority;
    }

    public void setImportRequestPriority(int importRequestPriority) {
        this.importRequestPriority = importRequestPriority;
    }

    public int getClinicId() {
        return clinicId;
    }

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
    }

    public int getUnverifiedProviderId() {
        return unverifiedProviderId;
    }

    public void setUnverifiedProviderId(int unverifiedProviderId) {
        this.unverifiedProviderId = unverifiedProviderId;
    }

    public int getPhysicianId() {
        return physicianId;
    }

    public void setPhysicianId(int physicianId) {
        this.physicianId = physicianId;
    }

    public int getLaboratoryId() {
        return laboratoryId;
    }

    public void setLaboratoryId(int laboratoryId) {
        this.laboratoryId = laboratoryId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(int lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getLastUpdatedMemberId() {
        return lastUpdatedMemberId;
    }

    public void setLastUpdatedMemberId(int lastUpdatedMemberId) {
        this.lastUpdatedMemberId = lastUpdatedMemberId;
    }

    public String getProviderInformation() {
        return providerInformation;
    }

    public void setProviderInformation(String providerInformation) {
        this.providerInformation = providerInformation;
    }

    public int getUserSignatureId() {
        return userSignatureId;
    }

    public void setUserSignatureId(int userSignatureId) {
        this.userSignatureId = userSignatureId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

}
