/*
 * Carries a chosen appointment slot between screens as a Parcelable, then to the server as a Gson
 * body. Screens fill it through setters. writeToParcel and the Parcel constructor copy all twelve
 * fields in one fixed order, and CREATOR rebuilds the object on the receiving side. Gson writes
 * every annotated field, including the display and millisecond fields.
 */
package org.quavero.app.safe.models.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Appointment/Create: the chosen slot.
 */
public class AppointmentRequest implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * A display form of the slot, kept beside date and time; Gson writes it along with the other
     * fields.
     */
    @SerializedName("dateToShow")
    @Expose
    private String dateToShow;
    @SerializedName("siteCode")
    @Expose
    private String siteCode;
    @SerializedName("siteId")
    @Expose
    private String siteId;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("externalId")
    @Expose
    private String externalId;
    /**
     * Held as a long because a count in milliseconds passes the int limit of 2,147,483,647 after
     * about 24.8 days.
     */
    @SerializedName("selectedTimeInMili")
    @Expose
    private long selectedTimeInMili;

    public AppointmentRequest() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDateToShow() {
        return dateToShow;
    }

    public void setDateToShow(String dateToShow) {
        this.dateToShow = dateToShow;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public long getSelectedTimeInMili() {
        return selectedTimeInMili;
    }

    public void setSelectedTimeInMili(long selectedTimeInMili) {
        this.selectedTimeInMili = selectedTimeInMili;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel stores no field names, so moving,
     * adding or removing a field on one side only makes every later read take the wrong bytes.
     */
    protected AppointmentRequest(Parcel in) {
        // id is read with readInt to match writeInt; switching one side to a long shifts every
        // later field.
        id = in.readInt();
        date = in.readString();
        time = in.readString();
        dateToShow = in.readString();
        siteCode = in.readString();
        siteId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        externalId = in.readString();
        selectedTimeInMili = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(dateToShow);
        dest.writeString(siteCode);
        dest.writeString(siteId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(externalId);
        dest.writeLong(selectedTimeInMili);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by its exact name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    public static final Creator<AppointmentRequest> CREATOR = new Creator<AppointmentRequest>() {
        @Override
        public AppointmentRequest createFromParcel(Parcel in) {
            return new AppointmentRequest(in);
        }

        @Override
        public AppointmentRequest[] newArray(int size) {
            return new AppointmentRequest[size];
        }
    };
}
