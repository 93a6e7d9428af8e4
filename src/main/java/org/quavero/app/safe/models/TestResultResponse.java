/*
 * Holds the data for a member's test results: the list of TestResult entries, status and expiry
 * values, display dates and labels, and an optional pending request. Only memberId, tests, status,
 * expireValue, expired and displayMode travel through the parcel. The date strings, screen label
 * and pendingRequest are not written, so they come back null after a round trip. The write and
 * read methods must keep these six fields in the same order.
 */
package org.quavero.app.safe.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TestResultResponse implements Parcelable {

    int memberId;
    private ArrayList<TestResult> tests;
    private int status;
    private int expireValue;
    boolean expired;
    private String statusScreenDate;
    private String statusScreenLabel;
    private String dos;
    private String dosString;
    /**
     * Defaults to 0 unless setDisplayMode is called, and it is carried through the parcel.
     */
    private int displayMode = 0;
    /**
     * Not Parcelable and not written to the parcel, so it is lost whenever this object is
     * parcelled.
     */
    private PendingRequest pendingRequest;

    public TestResultResponse() {
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public ArrayList<TestResult> getTests() {
        return tests;
    }

    public void setTests(ArrayList<TestResult> tests) {
        this.tests = tests;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getExpireValue() {
        return expireValue;
    }

    public void setExpireValue(int expireValue) {
        this.expireValue = expireValue;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getDos() {
        return dos;
    }

    public String getDosString() {
        return dosString;
    }

    public PendingRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public TestResultResponse setPendingRequest(PendingRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
        return this;
    }

    /**
     * Must read in the order writeToParcel writes: memberId, tests, status, expireValue, expired,
     * displayMode.
     */
    protected TestResultResponse(Parcel in) {
        memberId = in.readInt();
        // readList fills an existing list, so a fresh ArrayList is created first. TestResult's
        // class loader lets the parcel find its CREATOR for each element.
        tests = new ArrayList<>();
        in.readList(tests, TestResult.class.getClassLoader());
        status = in.readInt();
        expireValue = in.readInt();
        // expired was written as a byte of 1 or 0; any non-zero byte reads back as true.
        expired = in.readByte() != 0;
        displayMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberId);
        // writeList writes each TestResult as a tagged Parcelable value, so every element goes
        // through TestResult.writeToParcel.
        dest.writeList(tests);
        dest.writeInt(status);
        dest.writeInt(expireValue);
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeInt(displayMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<TestResultResponse> CREATOR = new Creator<TestResultResponse>() {
        @Override
        public TestResultResponse createFromParcel(Parcel in) {
            return new TestResultResponse(in);
        }

        @Override
        public TestResultResponse[] newArray(int size) {
            return new TestResultResponse[size];
        }
    };

    public String getStatusScreenDate() {
        return statusScreenDate;
    }

    public String getStatusScreenLabel() {
        return statusScreenLabel;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing TestResultResponse. Its
     * setters return this for chaining, except setAppointmentStartDate, which returns nothing.
     */
    public class PendingRequest {
        private int encounterType;
        private String estimatedDeliveryDate;
        private String physicianThumbnailUrl;
        private String facilityName;
        private String appointmentStartDate;

        public int getEncounterType() {
            return encounterType;
        }

        public PendingRequest setEncounterType(int encounterType) {
            this.encounterType = encounterType;
            return this;
        }

        public String getEstimatedDeliveryDate() {
            return estimatedDeliveryDate;
        }

        public PendingRequest setEstimatedDeliveryDate(String estimatedDeliveryDate) {
            this.estimatedDeliveryDate = estimatedDeliveryDate;
            return this;
        }

        public String getFacilityName() {
            return facilityName;
        }

        public PendingRequest setFacilityName(String facilityName) {
            this.facilityName = facilityName;
            return this;
        }

        public String getPhysicianThumbnailUrl() {
            return physicianThumbnailUrl;
        }

        public PendingRequest setPhysicianThumbnailUrl(String physicianThumbnailUrl) {
            this.physicianThumbnailUrl = physicianThumbnailUrl;
            return this;
        }

        public String getAppointmentStartDate() {
            return appointmentStartDate;
        }

        public void setAppointmentStartDate(String appointmentStartDate) {
            this.appointmentStartDate = appointmentStartDate;
        }
    }
}
