/*
 * Gson model for the data part of a received-status response, with each field bound to its JSON
 * key by @SerializedName. The details screen reads two parts of it: the phone number, which it
 * strips to digits and sends back when sharing, and resultStatus, which fills the test-result
 * grid.
 */
package org.quavero.app.safe.activities.statusreceive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.quavero.app.safe.models.TestResultResponse;

public class ReceivedStatusData {

    @SerializedName("linkId")
    @Expose
    private String linkId;
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    /**
     * The share type arrives both as a number and, in shareTypeString, as text.
     */
    @SerializedName("shareType")
    @Expose
    private int shareType;
    @SerializedName("shareTypeString")
    @Expose
    private String shareTypeString;
    /**
     * Nested test-result payload; the details screen returns early when it is null.
     */
    @SerializedName("resultStatus")
    @Expose
    private TestResultResponse resultStatus;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getShareTypeString() {
        return shareTypeString;
    }

    public void setShareTypeString(String shareTypeString) {
        this.shareTypeString = shareTypeString;
    }

    public TestResultResponse getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(TestResultResponse resultStatus) {
        this.resultStatus = resultStatus;
    }

}
