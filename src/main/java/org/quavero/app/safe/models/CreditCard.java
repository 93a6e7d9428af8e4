/*
 * A saved card that Gson reads from JSON and screens pass around as a Parcelable; brandText is the
 * only field with a setter, so the app can fill or replace it after parsing, and it travels in the
 * parcel with the other three strings.
 */
package org.quavero.app.safe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved card of Payment/creditCards.
 */
public class CreditCard implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("last4")
    @Expose
    private String last4;
    @SerializedName("brandText")
    @Expose
    private String brandText;

    public CreditCard() {
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }

    public String getBrandText() {
        return brandText;
    }

    public void setBrandText(String brandText) {
        this.brandText = brandText;
    }

    /**
     * The four reads match writeToParcel's order: id, brand, last4, brandText. Adding a field
     * means adding it at the same place on both sides.
     */
    protected CreditCard(Parcel in) {
        id = in.readString();
        brand = in.readString();
        last4 = in.readString();
        brandText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(brand);
        dest.writeString(last4);
        dest.writeString(brandText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed by Android to recreate cards, and arrays of them, from a parcel.
     */
    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
