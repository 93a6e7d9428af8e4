/*
 * Describes one test facility as Gson reads it: identity, postal address, phone, image link,
 * coordinates with a distance value, a nested fee and a list of WorkingHours. Both the class and
 * its nested Price can be written to an Android Parcel and rebuilt through their CREATOR objects.
 * The parcel constructor must read each field in exactly the order writeToParcel writes it, so a
 * new field has to go in at the same place in both methods. Keys missing from the JSON leave their
 * fields at the defaults, null for objects and 0 for numbers.
 */
package org.quavero.app.safe.models.facility;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.quavero.app.safe.models.WorkingHours;

/**
 * A test facility.
 */
public class Facility implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address1")
    @Expose
    private String address1;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    /**
     * Kept as the value sent under "latitudeLongitudeDistance"; the class computes no distance
     * from latitude and longitude itself.
     */
    @SerializedName("latitudeLongitudeDistance")
    @Expose
    private double latitudeLongitudeDistance;
    @SerializedName("price")
    @Expose
    private Price price;
    @SerializedName("workingHours")
    @Expose
    private ArrayList<WorkingHours> workingHours;

    public Facility() {
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitudeLongitudeDistance() {
        return latitudeLongitudeDistance;
    }

    public Price getPrice() {
        return price;
    }

    public ArrayList<WorkingHours> getWorkingHours() {
        return workingHours;
    }

    /**
     * The facility's fee for the test.
     */
    public static class Price implements Parcelable {
        @SerializedName("serviceFee")
        @Expose
        private float serviceFee;

        public float getServiceFee() {
            return serviceFee;
        }

        /**
         * Price has no public no-argument constructor; this one serves the Parcel only and reads
         * the single float that writeToParcel writes.
         */
        protected Price(Parcel in) {
            serviceFee = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(serviceFee);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Price> CREATOR = new Creator<Price>() {
            @Override
            public Price createFromParcel(Parcel in) {
                return new Price(in);
            }

            @Override
            public Price[] newArray(int size) {
                return new Price[size];
            }
        };
    }

    protected Facility(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        address1 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        imageUrl = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        latitudeLongitudeDistance = in.readDouble();
        // Pairs with writeParcelable, which also records the class written; a null price written
        // there reads back as null here.
        price = in.readParcelable(Price.class.getClassLoader());
        // Pairs with writeTypedList and rebuilds each element through the WorkingHours CREATOR; a
        // null list written there reads back as null.
        workingHours = in.createTypedArrayList(WorkingHours.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(address1);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phone);
        dest.writeString(imageUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(latitudeLongitudeDistance);
        // The flags are passed on so the nested Price is written in the same context as the
        // facility.
        dest.writeParcelable(price, flags);
        dest.writeTypedList(workingHours);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Facility objects and arrays from a
     * Parcel.
     */
    public static final Creator<Facility> CREATOR = new Creator<Facility>() {
        @Override
        public Facility createFromParcel(Parcel in) {
            return new Facility(in);
        }

        @Override
        public Facility[] newArray(int size) {
            return new Facility[size];
        }
    };
}
