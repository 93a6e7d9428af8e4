/*
 * Describes one provider as Gson reads it: id, name parts and a full name, address parts and a
 * full address, phone, profile image, a numeric provider type, and primary and new flags. It can
 * be written to an Android Parcel and rebuilt through CREATOR; the parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. The cached initials drawable is set by
 * callers after parsing, so an object freshly parsed or rebuilt from a Parcel has none until
 * setRoundNameDrawable is called.
 */
package org.quavero.app.safe.models.physician;

import android.os.Parcel;
import android.os.Parcelable;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A physician, laboratory or hospital.
 */
public class Physician implements Parcelable {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("middleName")
    @Expose
    private String middleName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("apartmentOrSuiteNumber")
    @Expose
    private String apartmentOrSuiteNumber;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("fullAddress")
    @Expose
    private String fullAddress;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("profileImageUrl")
    @Expose
    private String profileImageUrl;
    @SerializedName("profileImageFileName")
    @Expose
    private String profileImageFileName;
    /**
     * Kept as the raw integer sent; the class maps no values to meanings.
     */
    @SerializedName("providerType")
    @Expose
    private int providerType;
    @SerializedName("primary")
    @Expose
    private boolean primary;
    @SerializedName("newProvider")
    @Expose
    private boolean newProvider;

    /**
     * Initials drawable cached by the list; not part of the JSON nor of the Parcel.
     */
    private transient TextDrawable roundNameDrawable;

    public Physician() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * fullName and fullAddress are the only text fields with setters, so callers can replace those
     * composed values while the part fields stay as parsed.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getStreet() {
        return street;
    }

    public String getApartmentOrSuiteNumber() {
        return apartmentOrSuiteNumber;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getProfileImageFileName() {
        return profileImageFileName;
    }

    public int getProviderType() {
        return providerType;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isNewProvider() {
        return newProvider;
    }

    /**
     * Returns null until setRoundNameDrawable is called on this instance.
     */
    public TextDrawable getRoundNameDrawable() {
        return roundNameDrawable;
    }

    public void setRoundNameDrawable(TextDrawable roundNameDrawable) {
        this.roundNameDrawable = roundNameDrawable;
    }

    /**
     * Used by CREATOR; it leaves roundNameDrawable null.
     */
    protected Physician(Parcel in) {
        id = in.readLong();
        title = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        street = in.readString();
        apartmentOrSuiteNumber = in.readString();
        city = in.readString();
        state = in.readString();
        fullAddress = in.readString();
        phone = in.readString();
        profileImageUrl = in.readString();
        profileImageFileName = in.readString();
        providerType = in.readInt();
        // Each boolean takes one byte; nonzero reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        primary = in.readByte() != 0;
        newProvider = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the parcel constructor: one long, thirteen
        // strings, one int, then two bytes.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(street);
        dest.writeString(apartmentOrSuiteNumber);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(fullAddress);
        dest.writeString(phone);
        dest.writeString(profileImageUrl);
        dest.writeString(profileImageFileName);
        dest.writeInt(providerType);
        dest.writeByte((byte) (primary ? 1 : 0));
        dest.writeByte((byte) (newProvider ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Physician objects and arrays from a
     * Parcel.
     */
    public static final Creator<Physician> CREATOR = new Creator<Physician>() {
        @Override
        public Physician createFromParcel(Parcel in) {
            return new Physician(in);
        }

        @Override
        public Physician[] newArray(int size) {
            return new Physician[size];
        }
    };
}
