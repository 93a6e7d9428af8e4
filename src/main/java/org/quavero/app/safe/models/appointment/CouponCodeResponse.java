/*
 * Holds the outcome of checking a coupon: whether it is valid, the discount amount and type, a
 * message and the code itself. Only couponCode has a setter. The other fields have getters only,
 * and the Parcel constructor is the only code here that assigns them.
 */
package org.quavero.app.safe.models.appointment;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponCodeResponse implements Parcelable {

    private boolean isValid;
    private int discount;
    private String discountType;
    private String message;
    private String couponCode;

    public boolean isValid() {
        return isValid;
    }

    public int getDiscount() {
        return discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getMessage() {
        return message;
    }

    public String getCouponCode() {
        return couponCode;
    }

    /**
     * Returns this so the code can be set in a chained call.
     */
    public CouponCodeResponse setCouponCode(String couponCode) {
        this.couponCode = couponCode;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as a byte of 1 or 0 and reads back as true for any non-zero byte.
        // The constructor reads the five fields in this same order.
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeInt(discount);
        dest.writeString(discountType);
        dest.writeString(message);
        dest.writeString(couponCode);
    }

    protected CouponCodeResponse(Parcel in) {
        isValid = in.readByte() != 0;
        discount = in.readInt();
        discountType = in.readString();
        message = in.readString();
        couponCode = in.readString();
    }

    @SuppressWarnings("unused")
    public static final Creator<CouponCodeResponse> CREATOR = new Creator<CouponCodeResponse>() {
        @Override
        public CouponCodeResponse createFromParcel(Parcel in) {
            return new CouponCodeResponse(in);
        }

        @Override
        public CouponCodeResponse[] newArray(int size) {
            return new CouponCodeResponse[size];
        }
    };
}
