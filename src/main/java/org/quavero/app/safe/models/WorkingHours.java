/*
 * Describes one block of working hours: the weekdays it covers and its start and end values. All
 * three are strings read from JSON under the keys weekDays, from and to. The class is Parcelable
 * so it can be passed between Android components.
 */
package org.quavero.app.safe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkingHours implements Parcelable {
    @Expose
    @SerializedName("weekDays")
    private String weekDays;
    @Expose
    @SerializedName("from")
    private String from;
    @Expose
    @SerializedName("to")
    private String to;
    
    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings in a fixed order, which the Parcel constructor reads back in the
     * same order. writeString accepts null, so missing values round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.weekDays);
        dest.writeString(this.from);
        dest.writeString(this.to);
    }

    protected WorkingHours(Parcel in) {
        this.weekDays = in.readString();
        this.from = in.readString();
        this.to = in.readString();
    }

    /**
     * Android finds this static field by name when rebuilding instances from a parcel.
     */
    public static final Creator<WorkingHours> CREATOR = new Creator<WorkingHours>() {
        @Override
        public WorkingHours createFromParcel(Parcel source) {
            return new WorkingHours(source);
        }

        @Override
        public WorkingHours[] newArray(int size) {
            return new WorkingHours[size];
        }
    };
}
