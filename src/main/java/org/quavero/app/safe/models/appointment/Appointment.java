/*
 * Describes bookable availability at one site: a list of AvailableDate entries, each with its own
 * slots, plus a site code, location id and appointment length as strings. Gson fills it through
 * the @SerializedName keys. The Parcelable methods carry the whole tree, since each AvailableDate
 * parcels its own Slot list in turn. Write and read must keep the order list, siteCode,
 * locationId, appointmentLength.
 */
package org.quavero.app.safe.models.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Appointment implements Parcelable{
    /**
     * Null when not supplied. After a parcel round trip it is always a list, because the Parcel
     * constructor builds a new one.
     */
    @Expose
    @SerializedName("availableDates")
    private List<AvailableDate> availableDates = null;
    @Expose
    @SerializedName("siteCode")
    private String siteCode;
    @Expose
    @SerializedName("locationId")
    private String locationId;
    @Expose
    @SerializedName("appointmentLength")
    private String appointmentLength;

    public Appointment() {
    }

    public List<AvailableDate> getAvailableDates() {
        return availableDates;
    }

    public void setAvailableDates(List<AvailableDate> availableDates) {
        this.availableDates = availableDates;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getAppointmentLength() {
        return appointmentLength;
    }

    public void setAppointmentLength(String appointmentLength) {
        this.appointmentLength = appointmentLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each AvailableDate as a tagged Parcelable, so the nested dates and
        // their slots are written recursively.
        dest.writeList(this.availableDates);
        dest.writeValue(this.siteCode);
        dest.writeValue(this.locationId);
        dest.writeValue(this.appointmentLength);
    }

    protected Appointment(Parcel in) {
        this.availableDates = new ArrayList<AvailableDate>();
        // AvailableDate's class loader lets readList locate the CREATOR for each element.
        in.readList(this.availableDates, AvailableDate.class.getClassLoader());
        // The strings were written with writeValue, so they are read with readValue and cast back
        // to String.
        this.siteCode = (String) in.readValue(String.class.getClassLoader());
        this.locationId = (String) in.readValue(String.class.getClassLoader());
        this.appointmentLength = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
