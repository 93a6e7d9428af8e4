/*
 * Holds one appointment time as an hour and a minute plus a selected flag that callers change with
 * setSelected. Gson fills it from the keys named in SerializedName, and it can be written to an
 * Android Parcel and rebuilt through CREATOR. The parcel constructor reads hour, min, then
 * selected, the same order writeToParcel writes them.
 */
package org.quavero.app.safe.models.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A free appointment time.
 */
public class Slot implements Parcelable {

    @SerializedName("hour")
    @Expose
    private int hour;
    @SerializedName("min")
    @Expose
    private int min;
    @SerializedName("selected")
    @Expose
    private boolean selected;

    public Slot() {
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected Slot(Parcel in) {
        hour = in.readInt();
        min = in.readInt();
        // The boolean travels as one byte, 1 or 0; any nonzero byte reads back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
