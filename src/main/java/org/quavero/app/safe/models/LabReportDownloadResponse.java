package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The key "EncounterId" is capitalised, unlike "safeEMRId". Renaming the field leaves the key
 * unchanged because of SerializedName.
 */
public class LabReportDownloadResponse {
    @SerializedName("EncounterId")
    @Expose
    private int EncounterId;
    @SerializedName("safeEMRId")
    @Expose
    private int safeEMRId;
    /**
     * The PDF arrives as an encoded text string, not bytes. Decode it before use.
     */
    @SerializedName("encodedTextPDF")
    @Expose
    private String encodedTextPDF;

    public int getEncounterId() {
        return EncounterId;
    }

    public void setEncounterId(int encounterId) {
        EncounterId = encounterId;
    }

    public int getSafeEMRId() {
        return safeEMRId;
    }

    public void setSafeEMRId(int safeEMRId) {
        this.safeEMRId = safeEMRId;
    }

    public String getEncodedTextPDF() {
        return encodedTextPDF;
    }

    public void setEncodedTextPDF(String encodedTextPDF) {
        this.encodedTextPDF = encodedTextPDF;
    }
}
