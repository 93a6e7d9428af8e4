/*
 * Gson request body describing an import: status and type codes, a provider id, a signature, a
 * state, optional provider information and a new-provider flag. The constructor sets every field
 * except providerInformation, which stays null unless setProviderInformation is called, and a null
 * string field is left out by a default Gson.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImportRequest {
    @SerializedName("kbastatus")
    @Expose
    private int kbastatus;
    @SerializedName("type")
    @Expose
    private int type;
    /**
     * A long, so provider ids beyond the int range are sent without truncation.
     */
    @SerializedName("providerId")
    @Expose
    private long providerId;
    @SerializedName("signature")
    @Expose
    private String signature;
    /**
     * The only field the constructor does not take; set it before serializing if it is needed.
     */
    @SerializedName("providerInformation")
    @Expose
    private String providerInformation;
    @SerializedName("state")
    @Expose
    private String state;

    /**
     * The key is IsNewProvider with a capital I. Gson takes the key from the annotation, so the
     * accessors isNewProvider and setNewProvider have no effect on it.
     */
    @SerializedName("IsNewProvider")
    @Expose
    private boolean IsNewProvider = false;


    public ImportRequest(int kbastatus, int type, long providerId, String signature, String state, boolean IsNewProvider) {
        this.kbastatus = kbastatus;
        this.type = type;
        this.providerId = providerId;
        this.signature = signature;
        this.state = state;
        this.IsNewProvider = IsNewProvider;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getProviderInformation() {
        return providerInformation;
    }

    public void setProviderInformation(String providerInformation) {
        this.providerInformation = providerInformation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getKbastatus() {
        return kbastatus;
    }

    public void setKbastatus(int kbastatus) {
        this.kbastatus = kbastatus;
    }

    public boolean isNewProvider() {
        return IsNewProvider;
    }

    public void setNewProvider(boolean newProvider) {
        IsNewProvider = newProvider;
    }

}
