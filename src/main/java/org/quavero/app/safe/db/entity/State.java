/*
 * Room maps this class to the State table, with id as the primary key and three fields stored
 * under snake_case column names; Room also fills it through the no-argument constructor and
 * setters. For parcelling, writeToParcel writes id, two-letter code, name, latitude, longitude,
 * country code and country name, and the Parcel constructor reads them back in that same order.
 */
package org.quavero.app.safe.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A US state as the backend's state list gives it (Gson reads the field names), cached in the
 * local "State" table so the list is fetched only once. Parcelable because the pickers pass it on
 * to the next screen.
 */
@Entity
public class State implements Parcelable {

    @PrimaryKey
    private int id;

    @ColumnInfo(name = "state_two_letter_code")
    private String twoLetterCode;

    @ColumnInfo(name = "state_name")
    private String name;

    /**
     * A primitive double gives a NOT NULL REAL column and reads as 0.0 when the JSON leaves it
     * out.
     */
    private double latitude;

    private double longitude;

    @ColumnInfo(name = "country_two_letter_code")
    private String countryTwoLetterCode;

    private String countryName;

    public State() {
    }

    /**
     * Reads must follow writeToParcel field for field, in the same order and types. A new field
     * has to be added at the same place in both, or every later value is read wrongly.
     */
    protected State(Parcel in) {
        id = in.readInt();
        twoLetterCode = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        countryTwoLetterCode = in.readString();
        countryName = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTwoLetterCode() {
        return twoLetterCode;
    }

    public void setTwoLetterCode(String twoLetterCode) {
        this.twoLetterCode = twoLetterCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountryTwoLetterCode() {
        return countryTwoLetterCode;
    }

    public void setCountryTwoLetterCode(String countryTwoLetterCode) {
        this.countryTwoLetterCode = countryTwoLetterCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public String toString() {
        // A list that displays items through toString shows the state's name, or null when the
        // name is unset.
        return name;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(twoLetterCode);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(countryTwoLetterCode);
        dest.writeString(countryName);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild a State from a Parcel, and
     * newArray lets it build arrays of States.
     */
    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
