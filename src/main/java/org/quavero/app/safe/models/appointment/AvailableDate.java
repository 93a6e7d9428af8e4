/*
 * One calendar date with its list of Slot entries. It is filled from the JSON keys slots and date,
 * and parcelled as the list followed by the date string.
 */
package org.quavero.app.safe.models.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AvailableDate implements Parcelable{
    /**
     * Null until set or deserialized. The Parcel constructor always replaces it with a new list,
     * so a parcelled copy never holds null here.
     */
    @Expose
    @SerializedName("slots")
    private List<Slot> slots = null;
    @Expose
    @SerializedName("date")
    private String date;

    public AvailableDate() {
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.slots);
        // Written with writeValue, so the constructor must read it back with readValue.
        dest.writeValue(this.date);
    }

    protected AvailableDate(Parcel in) {
        this.slots = new ArrayList<Slot>();
        // Slot's class loader lets readList find the CREATOR of each element that writeList wrote.
        in.readList(this.slots, Slot.class.getClassLoader());
        this.date = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Parcelable.Creator<AvailableDate> CREATOR = new Parcelable.Creator<AvailableDate>() {
        @Override
        public AvailableDate createFromParcel(Parcel source) {
            return new AvailableDate(source);
        }

        @Override
        public AvailableDate[] newArray(int size) {
            return new AvailableDate[size];
        }
    };
}
